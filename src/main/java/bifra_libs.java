/**
 * Holds a fixed version string, which getVersion returns unchanged.
 */
public class bifra_libs {
	
	String version = "1.1.0";
	
	public bifra_libs(){
		
	}
	
	public String getVersion(){
		
		return version;
		
	}

}
