/*
 * Rewrites a UTF-8 text file so that its first line starting with a prefix is replaced, returning
 * false if reading or writing throws.
 */
package AldaTix;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Replace 
{
    public static boolean replaceLine(String fileName, String startsWith, String replaceWith)
    {
        boolean success = false;
        
        try
        {
            Path path = Paths.get(fileName);
            List<String> lines = new ArrayList<>(Files.readAllLines(path, StandardCharsets.UTF_8));
            for(int i=0; i<lines.size(); i++)
            {
                // Only the first match changes, e.g. lines a=1, b=2 with prefix "b=" and
                // replacement "b=3" become a=1, b=3; an empty prefix matches line one.
                if(lines.get(i).startsWith(startsWith))
                {
                    lines.set(i, replaceWith);
                    break;
                }
            }
            
            // The file is rewritten even when no line matched.
            Files.write(path, lines, StandardCharsets.UTF_8);
            success = true;
        }
        catch(Exception e)
        {
            System.err.println("LineStartsWith.Exception:"+e.getMessage());
        }
        return success;
    }
}
