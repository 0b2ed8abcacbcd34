public class Lib_m2 {

    /**
     * Returns 0 when the platform takes the request, otherwise -1, including on exceptions.
     */
    static public int platform_request(String url) {
        try {
            if (FW.fw.platformRequest(url))
                return -1;
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

}
