public class Lib_call {

    /**
     * Returns 0 when the tel: request succeeds, otherwise -1, including on exceptions.
     */
    static public int phone(String num){
        try{
            FW.fw.pauseApp();
            FW.fw.notifyPaused();
            boolean rest = FW.fw.platformRequest("tel:"+num);
            FW.fw.resumeRequest();
            if(rest)
                return -1;
        }catch(Exception e){
            FW.fw.resumeRequest();
            return -1;
        }
        return 0;
    }

}
