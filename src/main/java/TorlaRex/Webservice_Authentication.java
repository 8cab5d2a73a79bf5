/*
 * Makes one SOAP 1.1 call with HTTP Basic authentication from inside the constructor, running it
 * on a one-thread executor and waiting at most timeoutMillis for the answer. The inner
 * WebserviceCall builds the envelope, sends it and takes the first property of the response body
 * as the result. It sets succeeded or errorMessage on the outer object while holding that object's
 * lock. The getters spin until busy is false again, which happens once the constructor has
 * returned.
 */
package TorlaRex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Webservice_Authentication {

	String username;
	
	String password;
	
	SoapObject request;
	
	String url;
	
	String soapAction;
	
	int timeoutMillis;
	
	private String result;
	
	private String errorMessage;
	
	private boolean busy;
	
	boolean succeeded;
	
	public Webservice_Authentication(
			String username,
			String password,
			SoapObject request, 
			String url, 
			String soapAction) {
	
		errorMessage = "";
		result = "";
		busy = false;
		succeeded =false;
		
		// The same value bounds the wait on the future and also the HTTP transport's own timeout,
		// because execute passes timeoutMillis to HttpTransportSE.
		timeoutMillis = 5000;
		
		ExecutorService executorService = Executors.newFixedThreadPool(1);
		Future<String> future = null;
		
		try {
			
			busy = true;
			
			this.request = request;
			this.url = url;
			this.soapAction = soapAction;
			this.username = username;
			this.password = password;
						
	        // The fields are assigned before submit because the task reads url, request,
	        // soapAction and the credentials through outer.
	        future = executorService.submit(new WebserviceCall(this));
	        
	        // Wait 5 seconds
	        result = future.get(timeoutMillis, TimeUnit.MILLISECONDS);

		} catch (Exception e) {
			
			// Reached only on timeout or interruption, because execute catches its own errors and
			// returns an empty string. The call is cancelled, so that it no longer sets succeeded.
			synchronized (this) {
				if (future != null) future.cancel(true);
				succeeded = false;
			}
			errorMessage = e.getMessage();
			return;
		} finally {
			
			executorService.shutdown();
			
			// This runs on both the normal path and the early-return path, so the getters stop
			// spinning once the constructor is done.
			busy = false;
		}
	}
	
	/**
	 * After a normal return from the constructor, succeeded is already settled, since the worker
	 * sets it before execute returns its value.
	 */
	public boolean isSucceeded() {
		
		while (busy);
			
		return succeeded;
	}
	
	public String getResult() {
				
		while (busy);
		
		return result;
	}
	
	public String getErrorMessage() {
		
		while (busy);
		
		return errorMessage;
	}
	
	public class WebserviceCall implements Callable {

        public WebserviceCall(Webservice_Authentication wsa) {
        	
        	outer = wsa;
        }
        
        final Webservice_Authentication outer;

        public String execute() {
        	
        	String result = "";
        	
        	HttpTransportSE transport = new HttpTransportSE(outer.url, outer.timeoutMillis);
        	
    		try {

    			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
    			envelope.dotNet = false;
    			envelope.implicitTypes = true;
    			envelope.setOutputSoapObject(outer.request);
    			
    			// This is a JVM-wide system property, so later HTTP connections elsewhere in the
    			// process are also made without keep-alive.
    			System.setProperty("http.keepAlive", "false");
    		    
    		    // Basic authentication header
    		    String credentials = outer.username + ":" + outer.password;
    		    
    		    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
    		    // The value is "Basic " plus the Base64 of "username:password"; for example, user
    		    // "a" and password "b" give "Basic YTpi".
    		    headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(credentials.getBytes())));
    		    
    			transport.debug = true;
    			transport.call(outer.soapAction, envelope, headerList);
    			
    			transport.getServiceConnection().getResponseCode();
    			
    			transport.getServiceConnection().disconnect();
    			
    			if (envelope.bodyIn instanceof SoapFault) {

    				SoapFault exception = (SoapFault) envelope.bodyIn;
    			
    				throw new Exception("Soap error:" + exception.getMessage());
    			} else {

    				SoapObject res = (SoapObject) envelope.bodyIn;
    				
    				// If the first property is not a String, the cast throws, the catch handles
    				// it, and result stays "".
    				result = (String) res.getProperty(0);
    				
    				synchronized (outer) {
    					// Checking for interruption under the outer lock pairs with the
    					// constructor's cancel block, so a call that finishes after the timeout
    					// cannot mark success.
    					if (!Thread.currentThread().isInterrupted()) outer.succeeded = true;
    				}
    			}
    		} catch (Exception e) {

    			// SOAP faults end here too: an empty result with succeeded false, and the cause in
    			// errorMessage.
    			System.err.println("TorlaRex::Webservice_NOUI" + "::Exception::" + e.getMessage()); 
    			synchronized (outer) {
    				if (!Thread.currentThread().isInterrupted()) outer.errorMessage = e.getMessage();
    			}
    			
    		} finally {
    			
    			if (transport != null) {
    					
    				transport.reset();
    			}
    		}
        	
        	return result;
        }

        /**
         * The Future therefore yields the response string, or "" on any failure.
         */
        @Override
        public Object call() {

        	return execute();
        }
    }
}
