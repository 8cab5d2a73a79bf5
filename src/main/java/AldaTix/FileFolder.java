/*
 * Helpers for locating application folders and for small file operations, each keyed on whether
 * the os.name property is exactly "Linux"; any other value takes the Windows branch. The path
 * lookups return an empty string when nothing is found. checkFolder and makeDirectory work
 * relative to the current working directory and rethrow failures as IOException, with checkFolder
 * calling makeDirectory when the folder is missing. isFileExists, deleteFile and
 * getBackupApplicationPath catch exceptions, print them and return false or an empty string
 * instead of throwing.
 */
package AldaTix;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class FileFolder 
{
    /**
     * Tries up to three fixed Linux locations in order, or one Windows location, and returns the
     * canonical path of the first jar found, or an empty string if none exists or resolving
     * throws.
     */
    public static String getBackupApplicationPath()
    {
        String path = "";
        
        try 
        {
            if(System.getProperty("os.name").equals("Linux"))
            {
                File appFile = new File("/home/appuser/QueueApp/QueueApp_Backup_All.jar");
                if(appFile.exists() == false)
                {
                    appFile = new File("/home/appuser/QueueApp_B2/QueueApp_Backup_All.jar");
                    if(appFile.exists() == false)
                    {
                        appFile = new File("/home/appuser/QueueApp_CheckOut/QueueApp_Backup_All.jar");
                        if(appFile.exists() == false)
                        {
                        
                        }
                    }
                }
                
                if(appFile.exists())
                {
                    // getCanonicalPath resolves links and relative parts and may throw
                    // IOException, which the handler below catches.
                    path = appFile.getCanonicalPath();
                }
            }
            else
            {
                File appFile = new File("C:\\QueueApp\\QueueApp_Backup_All.jar");
                if(appFile.exists())
                {
                    path = appFile.getCanonicalPath();
                }
            }
        } 
        catch (Exception e) 
        {
            System.err.println("FileFolder.get_backup_application_path.exception:"+e.getMessage());
        }
        
        return path;
    }
    
    /**
     * On Linux this returns a fixed web root without checking it exists. On Windows both marker
     * files are checked and the second wins if both exist; if neither exists the result is empty.
     */
    public static String getWebRootPath()
    {
        String path = "";
        if(System.getProperty("os.name").equals("Linux"))
        {
            path = "/var/www/";
        }
        else
        {
            File test = new File("C:\\wamp\\www\\Version.txt");
            if(test.exists()) {path = "C:\\wamp\\www\\";}
            test = new File("C:\\xampp\\htdocs\\Version.txt");
            if(test.exists()) {path = "C:\\xampp\\htdocs\\";}
        }
        
        return path;
    }
    
    /**
     * Relative to the current working directory; when the path is not a directory it is created
     * along with any missing parents.
     */
    public static void checkFolder(String subFolderName) throws IOException
    {
        try
        {
            File check = null;
            if(System.getProperty("os.name").equals("Linux"))
            {
                check = new File("./"+subFolderName+"/");
            }
            else
            {
                check = new File(".\\"+subFolderName+"\\");
            }

            if(check.isDirectory())
            {
                System.out.println("Folder:"+subFolderName+" found");
            }
            else
            {
                System.out.println("Folder:"+subFolderName+" not found, it will be created");
                // An IOException from makeDirectory is caught below and rethrown with a second
                // prefix, giving "Check Folder Error:Make Directory Error:..." as the message.
                makeDirectory(subFolderName);
            }
        }
        catch(Exception exception)
        {
            System.out.println("Check Folder Error:"+exception.getMessage());
            throw new IOException("Check Folder Error:"+exception.getMessage());
        }
    }
    
    /**
     * Unlike checkFolder and makeDirectory, the Linux form has no "./" prefix, e.g. "logs" gives
     * "logs/" on Linux and ".\logs\" elsewhere.
     */
    public static String toFolderPath(String subFolderName)
    {
        String folderName = "";
        if(System.getProperty("os.name").equals("Linux"))
        {
            folderName = subFolderName+"/";
        }
        else
        {
            folderName = ".\\"+subFolderName+"\\";
        }
        
        return folderName;
    }
    
    public static void makeDirectory(String folderName) throws IOException
    {
        try
        {
            String directory = "";
            
            if(System.getProperty("os.name").equals("Linux"))
            {
                directory = "./"+folderName+"/";
            }
            else
            {
                directory = ".\\"+folderName+"\\";
            }
            
            File directoryPath = new File(directory);
            // mkdirs returns false both when creation fails and when the directory already exists,
            // without throwing in either case, so only thrown exceptions reach the caller.
            if(directoryPath.mkdirs())
            {
                System.out.println(folderName+" directory created...");
            }
            else
            {
                System.out.println(folderName+" directory could not created...");
            }
        }
        catch(Exception exception)
        {
            System.out.println("Make Directory Error:"+exception.getMessage());
            throw new IOException("Make Directory Error:"+exception.getMessage());
        }
    }
    
    /**
     * True only for an existing path that is not a directory; any exception also yields false.
     */
    public static boolean isFileExists(String filename)
    {
        boolean exists = false;
        
        try 
        {
            File file = new File(filename);
            if(file.exists() && !file.isDirectory()) 
            {
                exists = true;
            }
        } 
        catch (Exception e) 
        {
            System.err.println("AldaTix::FileFolder::is_file_exists::Exception::"+e.getMessage());
        }
        
        return exists;
    }
    
    /**
     * Returns regular files only, not subfolders, and null when the path is missing or not a
     * directory; the array order is not specified.
     */
    public static File[] listFilesInDirectory(String directoryName)
    {
        File[] files = null;
        
        File directory = new File(directoryName);

        if(directory.exists() && directory.isDirectory())
        {
            // get all the files from a directory
            files = directory.listFiles(new FileFilter() 
            {
                @Override
                public boolean accept(File file) 
                {
                    return file.isFile();
                }
            });
        }
        else
        {
            System.err.println("Target not exist or directory ("+directoryName+")");
        }
        
        return files;
    }
    
    /**
     * False when nothing exists at the path or delete fails; since only existence is checked, an
     * empty directory is removed too.
     */
    public static boolean deleteFile(String fileName)
    {
        boolean success = false;
        
        try 
        {
            File file = new File(fileName);
            if(file.exists())
            {
                success = file.delete();
            }
        } 
        catch (Exception e) 
        {
            System.err.println("core_libs::FileFolder::delete_file::Exception::"+e.getMessage());
        }
        
        return success;
    }
}
