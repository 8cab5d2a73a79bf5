/*
 * Loads an INI file through ini4j's Wini and reads and writes its keys, with a static lock shared
 * by every instance guarding the load and some of the writes. Each constructor parses the file
 * while holding fileLock. If the file parses with no sections, it re-reads it every 10 ms, and
 * after too many tries it sets iniReady to false and throws. All accessors check iniReady and
 * throw when it is false. setValue and setValueToFile take fileLock; setValueUnlocked and
 * removeValue do not. Checked exceptions leave through sneakyThrow, so no method declares throws.
 */
package AldaTix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.ini4j.Wini;

public class read_ini 
{ 
	/**
	 * Parsed content, replaced on every retry; store() writes it back to the file it was loaded
	 * from.
	 */
	Wini ini; 
	/**
	 * Cleared only on load failure, and the constructor then always throws, so a constructed
	 * instance normally holds true.
	 */
	public Boolean iniReady;
	/**
	 * Static, so all instances in the JVM serialize on one lock; being reentrant, a thread already
	 * holding it can still call setValue without blocking itself.
	 */
	public static Lock fileLock = new ReentrantLock();
  	
	/**
	 * The retry counter rises after each 10 ms sleep and the loop stops when it passes 100, giving
	 * at most 101 re-reads and about one second of waiting.
	 */
	public read_ini(String inifile)
	{//read_ini.constructor
		try{
			iniReady = true;
			int _try = 0;
			File file;
			//lock
			fileLock.lock();
			try {
				file = new File(inifile);
				ini = new Wini(file);
			
				while (ini.isEmpty()
					&& iniReady == true) {
					ini = new Wini(new File(inifile));

					try {
						Thread.sleep(10);
					}
					catch (Exception err) {
						//unlock
						fileLock.unlock();
						// The outer catch does not release the lock, so every exit path must
						// unlock before throwing.
						throw new Exception("read_ini.constructor wait file empty thread Exception:" + err.getMessage());
					}
					_try++;
					if (_try > 100) {
						iniReady = false;
					}
				}
			}
			catch (IOException e) {
				//unlock
				fileLock.unlock();
				iniReady = false;
				throw new Exception("File IO Exception:" + e.getMessage());
			}
			// Reached only when the file stayed empty through all retries, since the IOException
			// path has already thrown.
			if (iniReady == false) {
				//unlock
				fileLock.unlock();
				throw new Exception("Wait ini file null overload, try over 100 times");
			}
			//unlock
			fileLock.unlock();
		}
		catch(Exception err) {
			// Rethrows the checked exception unwrapped, so the constructor needs no throws clause.
			throw sneakyThrow(err);
		}		
	}//read_ini.constructor

	/**
	 * Same flow as the single-argument constructor, but it logs each step through lst and re-reads
	 * through the same File object.
	 */
	public read_ini(String inifile, SystemLogText lst)
	{//read_ini.constructor
		try{
			lst.logInfo("Ini file constructor is running");
			iniReady = true;
			int _try = 0;
			File file;
			//lock
			lst.logInfo("File lock is locking");
			fileLock.lock();
			lst.logInfo("File lock locked");
			try {
				lst.logInfo("In\u0131 file name:" + inifile);
				file = new File(inifile);
				ini = new Wini(file);
				lst.logInfo("Ini file is opening");
				lst.logInfo("Ini file empty result checking...");
				while (ini.isEmpty()
					&& iniReady == true) {
					ini = new Wini(file);

					try {
						Thread.sleep(10);
					}
					catch (Exception err) {
						//unlock
						fileLock.unlock();
						throw new Exception("read_ini.constructor wait file empty thread Exception:" + err.getMessage());
					}
					_try++;
					if (_try > 100) {
						lst.logError("Ini file could not open with empty check, tried more than 100 times");
						iniReady = false;						
					}
				}
			}
			catch (IOException e) {
				lst.logInfo("An exception realized, lock is unlocking");
				//unlock
				fileLock.unlock();
				iniReady = false;
				throw new Exception("File IO Exception:" + e.getMessage());				
			}
			
			if (iniReady == false) {
				lst.logInfo("File not found, lock is unlocking");
				//unlock
				fileLock.unlock();
				throw new Exception("Wait ini file null overload, try over 100 times");
			}
			lst.logInfo("Ini file open completed, lock is unlocking");
			//unlock
			fileLock.unlock();
		}
		catch(Exception err) {
			throw sneakyThrow(err);
		}		
	}//read_ini.constructor
	
	/**
	 * With waitWhileEmpty false, the loop never runs. An empty file is then accepted and
	 * iniReady stays true.
	 */
	public read_ini(String inifile, boolean waitWhileEmpty)
	{//read_ini.constructor 2 
	//read_ini.constructor
		try{
			iniReady = true;
			int _try = 0;
			File file;
			//lock
			fileLock.lock();
			try {
				file = new File(inifile);
				ini = new Wini(file);
			
				while (ini.isEmpty()
					&& waitWhileEmpty == true 
					&& iniReady == true) {
					ini = new Wini(new File(inifile));

					try {
						Thread.sleep(10);
					}
					catch (Exception err) {
						//unlock
						fileLock.unlock();
						throw new Exception("read_ini.constructor wait file empty thread Exception:" + err.getMessage());
					}
					_try++;
					if (_try > 100) {
						iniReady = false;
					}
				}
			}
			catch (IOException e) {
				//unlock
				fileLock.unlock();
				iniReady = false;
				throw new Exception("File IO Exception:" + e.getMessage());
			}
			if (iniReady == false) {
				//unlock
				fileLock.unlock();
				throw new Exception("Wait ini file null overload, try over 100 times");
			}
			//unlock
			fileLock.unlock();
		}
		catch(Exception err) {
			throw sneakyThrow(err);
		}		
	}//read_ini.constructor 2
	
	/**
	 * With alreadyLocked true the lock is neither taken nor released, and every unlock is guarded
	 * by the same flag, so the caller's hold count stays balanced.
	 */
	public read_ini(String inifile, boolean waitWhileEmpty, boolean alreadyLocked)
	{//read_ini.constructor 3
	//read_ini.constructor
		try{
			iniReady = true;
			int _try = 0;
			File file;
			//lock
			if(!alreadyLocked){
				fileLock.lock();
			}
			try {
				file = new File(inifile);
				ini = new Wini(file);		
				
				while (ini.isEmpty()
					&& waitWhileEmpty == true 
					&& iniReady == true) {
					ini = new Wini(new File(inifile));

					try {
						Thread.sleep(10);
					}
					catch (Exception err) {
						//unlock
						if(!alreadyLocked){
							fileLock.unlock();
						}
						throw new Exception("read_ini.constructor wait file empty thread Exception:" + err.getMessage());
					}
					_try++;
					if (_try > 100) {
						iniReady = false;
					}
				}
			}//try
			catch (IOException e) {
				//unlock
				if(!alreadyLocked){
					fileLock.unlock();
				}
				iniReady = false;
				throw new Exception("File IO Exception:" + e.getMessage());
			}//catch
			if (iniReady == false) {
				//unlock
				if(!alreadyLocked){
					fileLock.unlock();
				}
				throw new Exception("Wait ini file null overload, try over 100 times");
			}
			//unlock
			if(!alreadyLocked){
				fileLock.unlock();
			}
		}//try
		catch(Exception err) {
			throw sneakyThrow(err);
		}		
	}//read_ini.constructor 3
	
	public String getValue(String sectionName,
					String valueName){
		try
		{ 
			// The empty initial value is never returned: either ini.get overwrites it or an
			// exception is thrown.
			String rVal = "";
			if(iniReady){
				rVal = ini.get(sectionName,valueName);
			}
			else{
				throw new Exception("read_ini.get_section file not found error");
			}
			
			return rVal;
	    }
	    catch (Exception e) {
		    throw sneakyThrow(e);
		}	
	
	}//get_value just inisection
	
	/**
	 * hasOption is checked first, so defValue comes back when either the section or the key is
	 * missing, while a key present with an empty value returns that empty value.
	 */
	public String getValueOrDefault(String sectionName,
					String valueName, String defValue){
		try
		{ 
			String rVal = defValue;
			if(iniReady){
				if(hasOption(sectionName,valueName)){
					rVal = ini.get(sectionName,valueName);
				}
				return rVal;
			}
			else{
				throw new Exception("read_ini.get_section file not found error");
			}
	    }
	    catch (Exception e) {
		    throw sneakyThrow(e);
		}	
	
	}//get_value with default
	
	/**
	 * Returns true only when the section exists and holds the key; a missing section
	 * short-circuits before the key lookup.
	 */
	public boolean hasOption(String sectionName,
			String optionName){
	try
	{ 
		boolean sectionVal = false;
		if(iniReady){
			if (ini.containsKey(sectionName)) {
				if(ini.get(sectionName).containsKey(optionName)){
					sectionVal = true;
				}
			}
		}
		else{
			throw new Exception("read_ini.section_exists file not found error");
		}
		
		return sectionVal;
				
    }
    catch (Exception e) {
	    throw sneakyThrow(e);
	}	

	}//section_exists
	
	  /**
	   * Updates the in-memory data and rewrites the whole file while holding fileLock; the lock is
	   * released on the success path and on each failure path before throwing.
	   */
	  public boolean setValue(String sectionName, 
	                   String sectionKey,
	                   String sectionValue)
	  {
		  try{
			    fileLock.lock();
				if(iniReady){
				    try{
					    ini.put(sectionName,sectionKey,sectionValue);
					    ini.store();
			        }
			        catch (Exception err) {
				          fileLock.unlock();
				          // The original exception is kept as the cause, and its message is
				          // appended as well.
				          throw new Exception("Error occured when storing ini file:" + err.getMessage(),err);
			        }					
				}
				else{
					fileLock.unlock();
					throw new Exception("read_ini.store_section file not found error");
				}			
				fileLock.unlock();
				return true;
		  }//try
		  catch (Exception err) {
				throw sneakyThrow(err);
			}
	  }//store value
	  
	  public boolean setValueToFile(String sectionName, 
              String sectionKey,
              String sectionValue)
		{
		  try{
			    fileLock.lock();
				if(iniReady){
				    try{
					    ini.put(sectionName,sectionKey,sectionValue);
					    // getName() drops the parent directories, so the target resolves against
					    // the working directory; a file loaded from conf/app.ini is written to
					    // app.ini there.
					    try (FileOutputStream out = new FileOutputStream(new File(ini.getFile().getName()))) { ini.store(out); }
			        }
			        catch (Exception err) {
				          fileLock.unlock();
				          throw new Exception("Error occured when storing ini file:",err);
			        }					
				}
				else{
					fileLock.unlock();
					throw new Exception("read_ini.store_section file not found error");
				}			
				fileLock.unlock();
				return true;
		  }//try
		  catch (Exception err) {
				throw sneakyThrow(err);
			}
	  }//store value
	  
	  /**
	   * Same write as setValue but without touching fileLock, so any mutual exclusion must come
	   * from the caller.
	   */
	  public boolean setValueUnlocked(String sectionName, 
              String sectionKey,
              String sectionValue)
		{
		  try{
				if(iniReady){
				    try{
					    ini.put(sectionName,sectionKey,sectionValue);
					    ini.store();
			        }
			        catch (Exception err) {
				          throw new Exception("Error occured when storing ini file:",err);
			        }					
				}
				else{
					throw new Exception("read_ini.store_section file not found error");
				}			
				return true;
		  }//try
		  catch (Exception err) {
				throw sneakyThrow(err);
			}
		}//store value
 
	  /**
	   * Removes the key from memory and rewrites the file without taking fileLock; iniReady false
	   * throws before anything changes.
	   */
	  public boolean removeValue(String sectionName, 
              String sectionKey)
		{
		  try{
				if(iniReady){
				    try{
					    ini.remove(sectionName,sectionKey);
					    ini.store();
			          }
			          catch (Exception err) {
			        	  throw new Exception("Error occured when storing ini file:",err);
			          }					
				}
				else{
					throw new Exception("read_ini.store_section file not found error");
				}			
				return true;
		  }//try
		  catch (Exception err) {
				throw sneakyThrow(err);
			}
		}//remove value

	  // rethrows any exception without declaring it in the caller's signature
	  @SuppressWarnings("unchecked")
	  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		  // T is inferred at each call site as an unchecked type and the cast is erased at run
		  // time, so the original exception propagates unchanged; the return type only lets
		  // callers write throw sneakyThrow(e).
		  throw (T) thrown;
	  }
}//iniReader
