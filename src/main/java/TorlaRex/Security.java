/*
 * Runs a database-backed demo-time check for a Swing application, along with the helpers it uses.
 * performSecurityCheck first confirms that table local has group_name and device_name columns. It
 * then takes digits from a network adapter's MAC address, encodes them with a random digit shift,
 * and stores the code and its creation time as rows of local keyed by device name, group name and
 * field. On a later run it reads the stored code, key and timestamp back to judge whether the demo
 * period has run out. Each database helper opens and closes its own connection, so calls share no
 * state beyond those rows, and the DES helpers turn strings into URL-safe Base64 and back.
 */
package TorlaRex;

import RenlaNix.mysql_connection;
import RenlaNix.mysql_diagnose;

import PelreRo.DialogFrame;

import TimeLibrary.DateTime;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.codec.binary.Base64;

/**
 * Holds only static methods and no fields, so nothing carries over between calls except what is
 * written to the database.
 */
public class Security 
{
	/**
	 * Encrypts str with DES, using the bytes of key in the platform default charset, and returns
	 * the ciphertext as URL-safe Base64. Any failure is logged to stderr and yields null, for
	 * example a key too short for DES or a null argument, whose NullPointerException is also
	 * caught here.
	 */
	public static String encryptString(String str, String key)
	{
		String encrypted		= null;	//null when encryption fails
		SecretKeySpec sktSpec 	= null;
		Cipher cipher 			= null;		
		
		try 
		{
			sktSpec = new SecretKeySpec(key.getBytes(),"DES");	//secret key is passed into the spec
		    cipher = Cipher.getInstance("DES"); 						//DES defined in the security provider
		    cipher.init(Cipher.ENCRYPT_MODE, sktSpec);			//set the cipher in encryption mode
		    // The URL-safe form uses - and _ in place of + and / and drops trailing = padding.
		    encrypted = Base64.encodeBase64URLSafeString(cipher.doFinal(str.getBytes()));
		}
		catch (Exception e)
		{
			System.err.println("encrypt_string.exception:" + e.getMessage());            
		}

		return encrypted;		
	}//end of encryptString
	
	
	/**
	 * Reverses encryptString: it decodes the Base64 text, decrypts it with the same key bytes and
	 * builds a String in the platform default charset. A failure such as corrupted text or a null
	 * argument is logged and gives null rather than throwing.
	 */
	public static String decryptString(String str, String key)
	{
		String decrypted 		= null;	//null when decryption fails
		SecretKeySpec sktSpec 	= null;
		Cipher cipher			= null;
		byte[] plainTextBytes	= null;	
		
		try
		{
		    sktSpec = new SecretKeySpec(key.getBytes(),"DES");	//same key in encryption is passed into the spec
		   	cipher = Cipher.getInstance("DES");
		   	cipher.init(Cipher.DECRYPT_MODE,sktSpec);		//init cipher in DECRYPT_MODE
		   	// decodeBase64 also accepts the URL-safe alphabet that encryptString produces, so no
		   	// conversion is needed before doFinal.
		   	plainTextBytes = cipher.doFinal(Base64.decodeBase64(str));		//decrypt the text
		    decrypted = new String(plainTextBytes);
		}
		catch (Exception e)
		{
			System.err.println("decrypt_string.exception:" + e.getMessage());            
		}
		
		return decrypted;
	}//end of decryptString
	
	
	/**
	 * Walks through the check while showing progress in a DialogFrame, and days is the demo length
	 * applied to the stored code time. The database arguments go unchanged to every helper, and
	 * group_name with computer_name select the rows of table local. Each early exit returns false,
	 * and in a headless environment no dialog is built and the database is not touched.
	 */
	public static boolean performSecurityCheck(String hostname, String username, String password, String database, String group_name, String computer_name, int days)
	{
		boolean result = false;
				
		if (!GraphicsEnvironment.isHeadless())
		{
			DialogFrame security_dialog = new DialogFrame("Security Check", Color.BLACK, Color.WHITE);
			security_dialog.setProgress(0);
			security_dialog.setMessage("Checking DB connection");
			security_dialog.pause(250);
			
			String _device_sw_key					= null;
			String _device_sw_code_timestamp		= null;
						
			// The schema check comes before any read or write, so a missing column ends in the
			// else branch with one error dialog instead of failing inside each query.
			if (checkLocalTableFields(hostname, username, password, database))
			{
				security_dialog.setProgress(10);
				security_dialog.setMessage("DB Prepared");
				security_dialog.pause(250);
					
				//if no sw code stored in settings, create a new code order
				String _mac_code				= getMacAddressDigits();
				// getSwCode returns null both when no sw-code row exists and when its query fails.
				// So with MAC digits available, a read error also leads into the generation branch
				// below.
				String	_reverse_engineering_pc_code	= Security.getSwCode(hostname, username, password, database, group_name, computer_name);
				if (_reverse_engineering_pc_code == null && _mac_code == null)
				{
					//no sw code is defined and when not connected to network code could not be generated
					security_dialog.setProgress(20);
					security_dialog.setMessage("Error: Connect device to network, security check failed.");
					security_dialog.pause(1000);					
					
					return result;
				}
				else if (_reverse_engineering_pc_code == null && _mac_code != null)
				{				
					//generate new code and persist into DB
					String _new_pc_code = Security.encodeCode(_mac_code);
				
					// The new code is two random key digits followed by one digit per MAC
					// character, which makes twelve digits for the ten characters
					// getMacAddressDigits returns.
					security_dialog.setProgress(30);
					security_dialog.setMessage("New security code generated");
					security_dialog.pause(150);
									
					// The code is saved before its timestamp. If the timestamp save then fails,
					// the code row stays, and a later run hits the missing-timestamp error below.
					if (!Security.saveSwCode(hostname, username, password, database, group_name, computer_name, _new_pc_code))
					{
						security_dialog.setProgress(30);
						security_dialog.setMessage("Error: Security code could not saved, security check failed.");
						security_dialog.pause(1000);
						
						return false;
					}	
					security_dialog.setProgress(30);
					security_dialog.setMessage("Security code stored");
					security_dialog.pause(150);
					
					//generate new code timestamp and persist into DB					
					if (!Security.saveSwCodeTimestamp(hostname, username, password, database, group_name, computer_name))
					{
						security_dialog.setProgress(35);
						security_dialog.setMessage("Error: Security code time could not saved, security check failed.");
						security_dialog.pause(1000);
						
						return false;
					}
					security_dialog.setProgress(35);
					security_dialog.setMessage("Security code time stored");
					security_dialog.pause(150);
				}
				
				// _reverse_engineering_pc_code is not reassigned after the generation branch, so a
				// code created on this call skips this block. The key and timestamp are checked
				// only on a later run that finds the stored code, and a stored code with null MAC
				// digits skips the block too.
				if (_reverse_engineering_pc_code != null && _mac_code != null)
				{
					//check mac code timestamp					
					security_dialog.setProgress(40);	
					
					// Only a null sw-key, meaning no row or a failed read, leads to the timestamp
					// comparison; a stored key skips it.
					_device_sw_key = getSwKey(hostname, username, password, database, group_name, computer_name);
					if (_device_sw_key == null)
					{
						//check code timestamp against the allowed days of usage,
						//if they passed the security check fails
						_device_sw_code_timestamp = getSwCodeTimestamp(hostname, username, password, database, group_name, computer_name);
						if (_device_sw_code_timestamp == null)
						{
							//no timestamp for security code
							security_dialog.setMessage("Error: Security code time could not found, security check failed.");
							security_dialog.pause(1000);
							
							return false;
						}
						
						// saveSwCodeTimestamp stores epoch milliseconds as decimal text, so
						// parseLong restores the exact Date. A non-numeric value throws
						// NumberFormatException out of this method.
						long _lng_mac_code_timestamp		= Long.parseLong(_device_sw_code_timestamp);
						Date _dat_mac_code_timestamp		= new Date(_lng_mac_code_timestamp);
						
						// The cutoff is the Date that DateTime.subtractDays computes from the
						// stored time and days. If it lies before the current time the check
						// fails; otherwise the demo screen is shown.
						Date _dat_exec_time				= DateTime.subtractDays(_dat_mac_code_timestamp, days);
						Date _dat_now					= DateTime.getNow();
						if (_dat_exec_time.before(_dat_now))
						{
							//days passed after initialize
							security_dialog.setMessage("Error: Security code time exceed, security check failed.");
							security_dialog.pause(1000);
							
							return false;
						}
						else
						{
							security_dialog.setMessage("Application demo time is continue, please fill security code as soon as possible.");
							security_dialog.pause(1000);
							
							// Shows the stored encoded code next to an input field eight columns
							// wide.
							JLabel lbl_reg_code	= new JLabel("Enter code:" + _reverse_engineering_pc_code);
							lbl_reg_code.setFont(new Font("Arial", 0, 45));
							security_dialog.addComponent(lbl_reg_code);
							
							//show reg_code text box
							JTextField txt_reg_code = new JTextField(8);
							txt_reg_code.setFont(new Font("Arial", Font.BOLD, 45));
							txt_reg_code.setBackground(Color.red);
							// Pins the field to its preferred size, so a layout that honours
							// maximum size does not stretch it across the dialog.
							txt_reg_code.setMaximumSize(txt_reg_code.getPreferredSize());
							security_dialog.addComponent(txt_reg_code);
							
							
							//show reg code fill count down to hide
							JLabel lbl_countdown = new JLabel("15 secs.");
							lbl_countdown.setFont(new Font("Arial", Font.PLAIN, 50));
							lbl_countdown.setBackground(Color.red);
							security_dialog.addComponent(lbl_countdown);
																				
							// The countdown runs on the calling thread and blocks it for about
							// fifteen seconds. Each pass sleeps one second and then writes the
							// current count, so the label reads 15, 14 and so on down to 1.
							security_dialog.setVisible(true);
							int count = 15;
							while (count > 0)
							{
								try
								{
									// An interrupt only cuts this sleep short; the exception is
									// swallowed and the countdown carries on.
									Thread.sleep(1000);
									lbl_countdown.setText(count + " secs.");
								}
								catch (Exception ex)
								{}
								count--;
							}
						}
					}
				}
			}
			else
			{
				//Error happened so application should not be run
				security_dialog.setProgress(20);
				security_dialog.setMessage("Database error.");
				
				// showErrorDialog is modal, so this call blocks until the user dismisses the box.
				showErrorDialog("Security Error","Database connection error.");
				
			}
		}
						
		return result;
	}
	
	
	/**
	 * Shows a modal error box owned by a throwaway JFrame, which is disposed once the box closes.
	 * Without a display it prints the title and message to stderr instead.
	 */
	public static void showErrorDialog(String _title, String _msg)
	{
		if (!GraphicsEnvironment.isHeadless())
		{
			JFrame frame = new JFrame("Security");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			JOptionPane.showMessageDialog(frame,_msg,_title, JOptionPane.ERROR_MESSAGE);
			frame.dispose();
		}
		else
		{
			System.err.println("ERROR:" + _title + ">>" + _msg);
		}
	}
	
	
	/**
	 * Same flow as showErrorDialog but with a warning icon; in headless mode the stderr line
	 * carries the same ERROR: prefix.
	 */
	public static void showWarningDialog(String _title, String _msg)
	{
		if (!GraphicsEnvironment.isHeadless())
		{
			JFrame frame = new JFrame("Security");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			JOptionPane.showMessageDialog(frame,_msg,_title,JOptionPane.WARNING_MESSAGE);
			frame.dispose();
		}
		else
		{
			System.err.println("ERROR:" + _title + ">>" + _msg);			
		}
	}
	
	
	/**
	 * Same flow as showErrorDialog but with an information icon, and the same ERROR: prefix when
	 * headless.
	 */
	public static void showInfoDialog(String _title, String _msg)
	{
		if (!GraphicsEnvironment.isHeadless())
		{
			JFrame frame = new JFrame("Security");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			JOptionPane.showMessageDialog(frame,_msg,_title,JOptionPane.INFORMATION_MESSAGE);
			frame.dispose();
		}
		else
		{
			System.err.println("ERROR:" + _title + ">>" + _msg);			
		}
	}
	
	
	/**
	 * Returns true only when mysql_diagnose reports both group_name and device_name in table local
	 * with type VarChar(100). device_name is not checked when group_name fails, and the diagnose
	 * object gets a null first argument plus the connection settings given here.
	 */
	public static boolean checkLocalTableFields(String _db_hostname, String _db_username, String _db_password, String _db_name)
	{
		boolean result = false;
		
		mysql_diagnose _mysql_diagnose 					= new mysql_diagnose(null,_db_hostname,_db_name,_db_username,_db_password);
		
		boolean _bln_field_group_name						= _mysql_diagnose.checkTableField("local","group_name","VarChar(100)");
		
		if (_bln_field_group_name)
		{
			boolean _bln_field_device_name							= _mysql_diagnose.checkTableField("local","device_name","VarChar(100)");
			
			if (_bln_field_device_name)
			{
				//everything is ready to store data into database
				result = true;
			}
		}
		
		_mysql_diagnose = null;
		
		return result;
	}
	
	
	//escape a value placed inside single quotes of a MySQL statement
	private static String escapeSql(String value)
	{
		// A null passes through unchanged, and string concatenation then writes the four letters
		// null inside the quotes.
		if (value == null)
			return null;
		// Backslashes are doubled as well as quotes, because MySQL treats backslash as an escape
		// inside string literals by default. For example, O'Brien\x becomes O''Brien\\x.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	
	/**
	 * Upserts the sw-code row for the device and group. A select looks for existing rows: if any
	 * exist, an update overwrites value in every matching row, otherwise one row is inserted.
	 * Returns true once that statement has run, and false with an error dialog when the connection
	 * fails. Exceptions are logged to stderr and reported as a schema problem.
	 */
	public static boolean saveSwCode(String _db_hostname, String _db_username, String _db_password, String _db_name, String _group_name, String _computer_name, String _sw_code)
	{
		boolean result = false;
		
		try
		{
			mysql_connection _mysql_connection 	= new mysql_connection(_db_hostname,_db_name,_db_username,_db_password);
			ResultSet _rsl								= null;
			
			_mysql_connection.connect();
						
			// connected is read after connect(); when it is false, no query is sent.
			if (_mysql_connection.connected)
			{
				result = false;
				
				boolean _bln_db_ready = Security.checkLocalTableFields(_db_hostname, _db_username, _db_password, _db_name);
				
				// Every caller value passes through escapeSql. field is a fixed literal, so one
				// device and group can hold separate sw-code, sw-code-timestamp and sw-key rows.
				_rsl	= _mysql_connection.executeQuery("Select * from local where device_name = '" + escapeSql(_computer_name) + "' and group_name = '" + escapeSql(_group_name) + "' and field = 'sw-code'");
				if (_mysql_connection.countRows(_rsl) > 0)
				{
					String _sql_update = "Update local set value = '" + escapeSql(_sw_code) + "' where device_name = '" + escapeSql(_computer_name) + "' and group_name = '" + escapeSql(_group_name) + "' and field = 'sw-code'";
					_mysql_connection.executeUpdate(_sql_update);
					
					result = true;
				}
				else
				{
					String _sql_insert = "Insert into local (field, value, device_name, group_name) values('sw-code', '" + escapeSql(_sw_code) + "', '" + escapeSql(_computer_name) + "', '" + escapeSql(_group_name) + "')";
					_mysql_connection.executeUpdate(_sql_insert);
					
					result = true;
				}
					
				_rsl.close();
			}
			else
			{
				showErrorDialog("Database error","Database connection failed. There is no valid DB connection. Check database settings.");				
			}
			_mysql_connection.close();
			_mysql_connection = null;
		}
		catch (Exception ex)
		{
			System.err.println("bifra_libs::Security::security_save_sw_code::" + ex.getMessage());
			showErrorDialog("Database error","Database structure is not suitable for target platform. Check application version.");
		}
		
		return result;
	}
		
	
	/**
	 * Same upsert as saveSwCode, but for the sw-code-timestamp field, with value set to the
	 * current time from DateTime.getNow.
	 */
	public static boolean saveSwCodeTimestamp(String _db_hostname, String _db_username, String _db_password, String _db_name, String _group_name, String _computer_name)
	{
		boolean result = false;
		
		try
		{
			mysql_connection _mysql_connection 	= new mysql_connection(_db_hostname, _db_name, _db_username,_db_password);
			ResultSet _rsl								= null;
			
			_mysql_connection.connect();
						
			if (_mysql_connection.connected)
			{
				result = false;
				
				Date _dat_now = DateTime.getNow();
				// Long.toString yields only digits and possibly a leading minus, so this value is
				// concatenated without escapeSql; performSecurityCheck parses it back with
				// Long.parseLong.
				String _lng_now = Long.toString(_dat_now.getTime());
				
				_rsl	= _mysql_connection.executeQuery("Select * from local where device_name = '" + escapeSql(_computer_name) + "' and group_name = '" + escapeSql(_group_name) + "' and field = 'sw-code-timestamp'");
				if (_mysql_connection.countRows(_rsl) > 0)
				{
					String _sql_update = "Update local set value = '" + _lng_now + "' where device_name = '" + escapeSql(_computer_name) + "' and group_name = '" + escapeSql(_group_name) + "' and field = 'sw-code-timestamp'";
					_mysql_connection.executeUpdate(_sql_update);
					
					result = true;
				}
				else
				{
					String _sql_insert = "Insert into local (field, value, device_name, group_name) values('sw-code-timestamp', '" + _lng_now + "', '" + escapeSql(_computer_name) + "', '" + escapeSql(_group_name) + "')";
					_mysql_connection.executeUpdate(_sql_insert);
					
					result = true;
				}
					
				_rsl.close();
			}
			else
			{
				showErrorDialog("Database error","Database connection failed. There is no valid DB connection. Check database settings.");
			}
			_mysql_connection.close();
			_mysql_connection = null;
		}
		catch (Exception ex)
		{
			System.err.println("bifra_libs::Security::security_save_sw_code::" + ex.getMessage());
			showErrorDialog("Database error","Database structure is not suitable for target platform. Check application version.");
		}
		
		return result;
	}
	
	
	/**
	 * Returns the value of the sw-code-timestamp row for the device and group. It gives null when
	 * there is no row, no connection or an exception, and the last two also raise an error dialog.
	 */
	public static String getSwCodeTimestamp(String _db_hostname, String _db_username, String _db_password, String _db_name, String _group_name, String _computer_name)
	{
		String result = null;

		try
		{
			mysql_connection _mysql_connection 	= new mysql_connection(_db_hostname, _db_name, _db_username,_db_password);
			ResultSet _rsl								= null;
			
			_mysql_connection.connect();
						
			if (_mysql_connection.connected)
			{
				_rsl	= _mysql_connection.executeQuery("Select * from local where device_name = '" + escapeSql(_computer_name) + "' and group_name = '" + escapeSql(_group_name) + "' and field = 'sw-code-timestamp'");
				if (_mysql_connection.countRows(_rsl) > 0)
				{
					result = _rsl.getString("value");
				}
					
				_rsl.close();
			}
			else
			{
				showErrorDialog("Database error","Database connection failed. There is no valid DB connection. Check database settings.");
			}
			_mysql_connection.close();
			_mysql_connection = null;
		}
		catch (Exception ex)
		{
			System.err.println("bifra_libs::Security::security_get_sw_code::" + ex.getMessage());
			showErrorDialog("Database error","Database structure is not suitable for target platform. Check application version.");
		}
		
		return result;
	}
	
	
	/**
	 * Same read as getSwCodeTimestamp, but for the sw-code field, which holds output of
	 * encodeCode.
	 */
	public static String getSwCode(String _db_hostname, String _db_username, String _db_password, String _db_name, String _group_name, String _computer_name)
	{
		String result = null;

		try
		{
			mysql_connection _mysql_connection 	= new mysql_connection(_db_hostname, _db_name, _db_username,_db_password);
			ResultSet _rsl								= null;
			
			_mysql_connection.connect();
						
			if (_mysql_connection.connected)
			{
				_rsl	= _mysql_connection.executeQuery("Select * from local where device_name = '" + escapeSql(_computer_name) + "' and group_name = '" + escapeSql(_group_name) + "' and field = 'sw-code'");
				if (_mysql_connection.countRows(_rsl) > 0)
				{
					result = _rsl.getString("value");
				}
					
				_rsl.close();
			}
			else
			{
				showErrorDialog("Database error","Database connection failed. There is no valid DB connection. Check database settings.");
			}
			_mysql_connection.close();
			_mysql_connection = null;
		}
		catch (Exception ex)
		{
			System.err.println("bifra_libs::Security::security_get_sw_code::" + ex.getMessage());
			showErrorDialog("Database error","Database structure is not suitable for target platform. Check application version.");
		}
		
		return result;
	}
	
	
	/**
	 * Same read, but for the sw-key field; performSecurityCheck only tests the result for null.
	 */
	public static String getSwKey(String _db_hostname, String _db_username, String _db_password, String _db_name, String _group_name, String _computer_name)
	{
		String result = null;

		try
		{
			mysql_connection _mysql_connection 	= new mysql_connection(_db_hostname, _db_name, _db_username,_db_password);
			ResultSet _rsl								= null;
			
			_mysql_connection.connect();
						
			if (_mysql_connection.connected)
			{
				_rsl	= _mysql_connection.executeQuery("Select * from local where device_name = '" + escapeSql(_computer_name) + "' and group_name = '" + escapeSql(_group_name) + "' and field = 'sw-key'");
				if (_mysql_connection.countRows(_rsl) > 0)
				{
					result = _rsl.getString("value");
				}
					
				_rsl.close();
			}
			else
			{
				showErrorDialog("Database error","Database connection failed. There is no valid DB connection. Check database settings.");
			}
			_mysql_connection.close();
			_mysql_connection = null;
		}
		catch (Exception ex)
		{
			System.err.println("bifra_libs::Security::security_get_sw_code::" + ex.getMessage());
			showErrorDialog("Database error","Database structure is not suitable for target platform. Check application version.");
		}
		
		return result;
	}
	
	
	/**
	 * Turns each character into one digit: its char code mod 10, shifted up by intKey1 when
	 * intKey2 is even, or down with wraparound when it is odd, then taken mod 10. The two keys are
	 * prepended so decodeCode can undo the shift. For example, keys 3 and 4 with input a1 give 7+3
	 * and 9+3, so digits 0 and 2, and the result is 3402.
	 */
	public static String encodeCode(String _sw_code)
	{
    	Random random = new Random();

    	//create sw code with selected keys
    	int intKey1 			= random.nextInt(9) + 1;
		// nextInt(9)+1 gives 1 to 9, so each key is exactly one character and the shift is never
		// zero.
		int intKey2 			= random.nextInt(9) + 1;
		String strReplacedCode 	= "";
				    			
    	for (int i=0; i<_sw_code.length(); i++) 
    	{
    		int _char_ascii = _sw_code.charAt(i);
    		int _char_code = _char_ascii % 10;
    				    				    				    				    			
    		int _key	 = 0;
    		if ((intKey2 % 2) == 0)
    			_key 	= _char_code + intKey1;
    		else
    		{
    			_key 	= _char_code - intKey1;
    			// The difference can drop to 0-9=-9, and adding 10 brings it back into range. For
    			// example, code 2 with key 5 gives -3, which becomes 7.
    			if (_key < 0)
    				_key = 10 + _key;
    		}
    				    				    	    				    			
    		_key %= 10;
    				    				    		    				    				    	    			
    		strReplacedCode = strReplacedCode + _key;
    	}
                     				
		// Each key is one digit, so the result is two characters longer than the input.
		String strKeys = Integer.toString(intKey1) + Integer.toString(intKey2);
    	return strKeys + strReplacedCode;					    				    	
	}
	
	
	/**
	 * Reads the two key digits, then applies the opposite shift to each remaining digit. This
	 * recovers each original character's code mod 10, not the character itself. For example, 3402
	 * gives keys 3 and 4, then 0-3 wraps to 7 and 2-3 wraps to 9, so the result is 79. A code
	 * shorter than two characters throws StringIndexOutOfBoundsException.
	 */
	public static String decodeCode(String _code)
	{
		//take two keys from begining
    	int intKey1 = Character.getNumericValue(_code.charAt(0));
		int intKey2 = Character.getNumericValue(_code.charAt(1));
    				    				
		//take all characters without two first
    	String strDecodedCode = "";
    	for (int i=2; i<_code.length(); i++)
    	{
    		int _char_ascii = Character.getNumericValue(_code.charAt(i));
    			    			
    		int _key	 = 0;
    		if ((intKey2 % 2) == 0)
    		{
    			_key = _char_ascii - intKey1;    				    			
    			if (_key < 0)
    				_key = 10 + _key;
    		}
    		else
    			_key 	= _char_ascii + intKey1;
    				    				    	
    		_key = _key % 10;
    				    			    				    			
    		strDecodedCode = strDecodedCode + _key;    				    				    				    	
    	}
    						    					    				    	
    	return strDecodedCode;
    		
	}
	
	
	/**
	 * Picks a MAC address, preferring an adapter named eth0 and otherwise taking the first
	 * adapter, by index, whose address is 17 characters long. That is the length of six
	 * two-character groups joined by colons. Returns the last five groups run together, so
	 * g0:g1:g2:g3:g4:g5 gives g1g2g3g4g5, or null when no adapter qualifies.
	 */
	public static String getMacAddressDigits()
	{
		String result = null;
		
		String macAddress = null;

		// Monitoring supplies adapters by index, and both loops stop as soon as macAddress is set.
		int adapterCount = Monitoring.getNetworkInterfaceCount();

		//lets try with eth0 local device name
		for (int i=0; i<adapterCount && macAddress == null; i++)
		{
			String devMac = Monitoring.getNetworkInterfaceInfo(i, Monitoring$NetworkInterfaceItems.NIC_MAC_ADDRESS);
			String devName = Monitoring.getNetworkInterfaceInfo(i, Monitoring$NetworkInterfaceItems.NIC_NAME);				
			if(devMac.length() == 17 && devName.equals("eth0"))
			{
				macAddress	= devMac;
			}
		}

		//any address could not found
		for (int i=0; i<adapterCount && macAddress == null; i++)
		{
			String devMac = Monitoring.getNetworkInterfaceInfo(i, Monitoring$NetworkInterfaceItems.NIC_MAC_ADDRESS);
			String devName = Monitoring.getNetworkInterfaceInfo(i, Monitoring$NetworkInterfaceItems.NIC_NAME);
				
			if(devMac.length() == 17)
			{
				macAddress	= devMac;
			}
		}

		if (macAddress != null)
		{
			// Splitting on colons gives six parts for such an address; part 0 is dropped.
			String[] ip_parts = macAddress.split(":");
			result = ip_parts[1] + ip_parts[2] + ip_parts[3] + ip_parts[4] + ip_parts[5];
		}

		return result;	
		
	}//end of getMacAddressDigits


	/**
	 * Chooses the adapter the same way as getMacAddressDigits, but keeps the first five groups and
	 * prefixes the adapter name. So g0:g1:g2:g3:g4:g5 on eth0 gives eth0#g0g1g2g3g4, and the
	 * result is null when no adapter qualifies.
	 */
	public static String getDeviceIdentifier()
	{
		String result = null;
		
		String macAddress = null;

		String deviceName = null;

		int adapterCount = Monitoring.getNetworkInterfaceCount();

		//lets try with eth0 local device name
		for (int i=0; i<adapterCount && macAddress == null; i++)
		{
			String devMac = Monitoring.getNetworkInterfaceInfo(i, Monitoring$NetworkInterfaceItems.NIC_MAC_ADDRESS);
			String devName = Monitoring.getNetworkInterfaceInfo(i, Monitoring$NetworkInterfaceItems.NIC_NAME);				
			if(devMac.length() == 17 && devName.equals("eth0"))
			{
				macAddress	= devMac;
				// The name is recorded together with the address, so the prefix always belongs to
				// the chosen adapter.
				deviceName  = devName;
			}
		}

		//any address could not found
		for (int i=0; i<adapterCount && macAddress == null; i++)
		{
			String devMac = Monitoring.getNetworkInterfaceInfo(i, Monitoring$NetworkInterfaceItems.NIC_MAC_ADDRESS);
			String devName = Monitoring.getNetworkInterfaceInfo(i, Monitoring$NetworkInterfaceItems.NIC_NAME);
				
			if(devMac.length() == 17)
			{
				macAddress	= devMac;
				deviceName  = devName;
			}
		}

		if (macAddress != null)
		{
			String[] ip_parts = macAddress.split(":");
			result = ip_parts[0] + ip_parts[1] + ip_parts[2] + ip_parts[3] + ip_parts[4];
			result = deviceName + "#" + result;
		}

		return result;	
		
	}//end of getDeviceIdentifier
	
	
}//end of security
