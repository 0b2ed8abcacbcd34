/**
 * Asks for a "tel:" call to the given number, returning -1 when the request reports an exit or
 * throws, otherwise 0.
 */
public class Lib_call {

    static public int phone(String num){
        try{
            FW.fw.pauseApp();
            FW.fw.notifyPaused();
            boolean mustExit = FW.fw.platformRequest("tel:"+num);
            FW.fw.resumeRequest();
            if(mustExit)
                return -1;
        }catch(Exception e){
            // Resumes on failure too, matching the normal path.
            FW.fw.resumeRequest();
            return -1;
        }
        return 0;
    }

}
