/*
 * Queries a SOAP update service for available updates and reads installed version strings from
 * local text files. CheckNewUpdates normalizes the service address, sends the application name
 * through Webservice_Authentication, parses the JSON reply with Gson and returns the parsed map
 * only when its "Result" entry is the string "true". The two version finders choose a file path by
 * operating system, scan for the first line containing "Versiyon", strip that word and every
 * space, and return what is left. All three methods report problems through the shared static
 * systemLog when it is set, otherwise to standard error, and return null or an empty string after
 * a failure.
 */
package TorlaRex;

import AldaTix.SystemLogText;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class UpdateManager {
    /**
     * Shared by every method in this class and never assigned here, so while it stays null every
     * message goes to System.err instead.
     */
    static SystemLogText systemLog;
    
    /**
     * Returns the whole parsed reply map on success; on a false result, a failed call or any
     * exception it logs and returns null.
     */
    public static Map CheckNewUpdates(String serviceURL,String serviceUserName,String servicePassword,String applicationName){
    Map updates = null;
        try{
            //Setting the application variables
            String wsMethodName = "application_updates";
            if(!serviceURL.endsWith("/"))
                serviceURL = serviceURL + "/";
            
            if(!serviceURL.startsWith("http"))
                serviceURL = "https://" + serviceURL;
            
            String wsURL = serviceURL + "web_service/update_manager.php";
            String wsSoapAction = "update_manager#" + wsMethodName;
            String wsNamespace = "urn:" + "application_updates";
            
            //Setting the SoapObject variables
            SoapObject soapObject = new SoapObject(wsNamespace, wsMethodName);
            soapObject.addProperty("application_name",applicationName);

            // isSucceeded and getResult are read right after construction, with no separate send
            // call in this method.
            Webservice_Authentication webserviceAuthentication = new Webservice_Authentication(serviceUserName,servicePassword,soapObject,wsURL,wsSoapAction);
            if(webserviceAuthentication.isSucceeded()){
                String result = webserviceAuthentication.getResult();
                Gson gson = new Gson();
                // A raw Map from Gson holds JSON strings as String values, so the cast below works
                // only when "Result" is a JSON string; a JSON boolean throws ClassCastException
                // and a missing key throws NullPointerException, and both end up in the catch
                // block.
                Map map = gson.fromJson( result, Map.class);
                if(((String)map.get("Result")).equals("true")){
                    updates = map;
                }
                else{
                    // A missing "Error" entry is printed as the text "null" rather than failing.
                    if(systemLog!=null)
                        systemLog.showLog("UpdateManager.CheckNewUpdates.Error:Service result false, Message:" + ((String)map.get("Error")));
                    else
                        System.err.println("UpdateManager.CheckNewUpdates.Error:Service result false, Message:" + ((String)map.get("Error")));
                }
            }
            else{
                if(systemLog!=null)
                    systemLog.showLog("UpdateManager.CheckNewUpdates.Error:Service is not working");
                else
                    System.err.println("UpdateManager.CheckNewUpdates.Error:Service is not working");
            }
        }
        catch(Exception ex){
            // Covers a null service address, network errors and malformed JSON alike; updates is
            // still null here, so the caller sees null.
            if(systemLog!=null)
                systemLog.showLog("UpdateManager.CheckNewUpdates.Excepion:" + ex.getMessage());
            else
                System.err.println("UpdateManager.CheckNewUpdates.Excepion:" + ex.getMessage());
        }
    return updates;
    }
    
    public static String findQsmartNextWWWVersion(){
    String versiyon="";
        // The comparison is exact, so any operating system other than "Linux" takes the
        // Windows-style path branch below.
        if(System.getProperty("os.name").equals("Linux")){
            try{
                File readVersion = new File("/var/www/Version.txt");
                if(readVersion.exists()){
                    BufferedReader versionFile = new BufferedReader(new FileReader(readVersion));
                    String line;
                    boolean find = true;

                    // The readLine call runs before find is tested, so after a match one more line
                    // is read before the loop ends; a line "Versiyon 2.4.1" yields "2.4.1".
                    while(((line = versionFile.readLine())!=null) && find){
                        if(line.contains("Versiyon")){
                            versiyon = line.replace("Versiyon", "");
                            // Only spaces are removed; tabs and other whitespace stay in the
                            // returned value.
                            versiyon = versiyon.replaceAll(" ","");
                            find = false;
                        }
                    }
                    versionFile.close();
                }
                else{
                    if(systemLog!=null)
                        systemLog.showLog("WWW Version file not found");
                    else
                        System.err.println("WWW Version file not found");
                }
            }
            catch(Exception ex){
                if(systemLog!=null)
                    systemLog.showLog("AldaTix.UpdateManager.FindQsmartNextWWWVersion.Exception:" + ex.getMessage());
                else
                    System.err.println("AldaTix.UpdateManager.FindQsmartNextWWWVersion.Exception:" + ex.getMessage());
            }
        }
        else{
            try{
                // The second folder is tried only when the first file is absent; if neither
                // exists, the not-found message is logged.
                File readVersion = new File("C:\\wamp\\www\\Version.txt");
                if(!readVersion.exists()){
                    readVersion = new File("C:\\xampp\\htdocs\\Version.txt");
                }
                
                if(readVersion.exists()){
                    BufferedReader versionFile = new BufferedReader(new FileReader(readVersion));
                    String line;
                    boolean find = true;

                    while(((line = versionFile.readLine())!=null) && find){
                        if(line.contains("Versiyon")){
                            versiyon = line.replace("Versiyon", "");
                            versiyon = versiyon.replaceAll(" ","");
                            find = false;
                        }
                    }
                    versionFile.close();
                }
                else{
                    if(systemLog!=null)
                        systemLog.showLog("WWW Version file not found");
                    else
                        System.err.println("WWW Version file not found");
                }
            }
            catch(Exception ex){
                if(systemLog!=null)
                    systemLog.showLog("AldaTix.UpdateManager.FindQsmartNextWWWVersion.Exception:" + ex.getMessage());
                else
                    System.err.println("AldaTix.UpdateManager.FindQsmartNextWWWVersion.Exception:" + ex.getMessage());
            }
        }
    // Stays the empty string when the file is missing, holds no matching line, or reading fails.
    return versiyon;
    }
    
    /**
     * Same scan as findQsmartNextWWWVersion, but on the application's own version file, and it
     * ignores the first line.
     */
    public static String findQsmartNextVersion(){
    String version="";
        if(System.getProperty("os.name").equals("Linux")){
            try{
                File readVersion = new File("/home/qsmart/Qsmart_NexT/versiyon.txt");
                if(readVersion.exists()){
                    BufferedReader versionFile = new BufferedReader(new FileReader(readVersion));
                    String line;
                    boolean find = true;

                    // Because this first line is discarded, a "Versiyon" entry on line one is
                    // never found; on an empty file readLine returns null here and again in the
                    // loop, so the loop body never runs.
                    line = versionFile.readLine();//the first line is skipped
                    while(((line = versionFile.readLine())!=null) && find){
                        if(line.contains("Versiyon")){
                            version = line.replace("Versiyon", "");
                            version = version.replaceAll(" ","");
                            find = false;
                        }
                    }
                    versionFile.close();
                }
                else{
                    if(systemLog!=null)
                        systemLog.showLog("Application version file not found");
                    else
                        System.err.println("Application version file not found");
                }
            }
            catch(Exception ex){
                if(systemLog!=null)
                    systemLog.showLog("AldaTix.UpdateManager.FindQsmartNextVersion.Exception:" + ex.getMessage());
                else
                    System.err.println("AldaTix.UpdateManager.FindQsmartNextVersion.Exception:" + ex.getMessage());
            }
        }
        else{
            try{
                // Unlike the web root lookup, the non-Linux branch has no fallback location.
                File readVersion = new File("C:\\Qsmart_NexT\\versiyon.txt");
                if(readVersion.exists()){
                    BufferedReader versionFile = new BufferedReader(new FileReader(readVersion));
                    String line;
                    boolean find = true;

                    line = versionFile.readLine();//the first line is skipped
                    while(((line = versionFile.readLine())!=null) && find){
                        if(line.contains("Versiyon")){
                            version = line.replace("Versiyon", "");
                            version = version.replaceAll(" ","");
                            find = false;
                        }
                    }
                    versionFile.close();
                }
                else{
                    if(systemLog!=null)
                        systemLog.showLog("Application version file not found");
                    else
                        System.err.println("Application version file not found");
                }
            }
            catch(Exception ex){
                if(systemLog!=null)
                systemLog.showLog("AldaTix.UpdateManager.FindQsmartNextVersion.Exception:" + ex.getMessage());
                else
                    System.err.println("AldaTix.UpdateManager.FindQsmartNextVersion.Exception:" + ex.getMessage());
            }
        }
    // Returns the empty string when the file is missing, has no matching line after the first, or
    // reading fails.
    return version;
    }
}
