/*
 * Runs one SOAP request with a time limit and keeps its outcome. The constructor stores the
 * request, endpoint and action, submits a WebserviceCall on a single-thread executor and waits up
 * to timeoutMillis for its string. The call posts a SOAP 1.1 envelope over HttpTransportSE and
 * returns the response body's first property. Both threads write completed and errorMessage while
 * synchronized on the instance, and the constructor clears busy in its finally block before it
 * returns.
 */
package TorlaRex;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Webservice {
	
	SoapObject soapObject;	
	String endpointUrl;
	String soapAction;
	/**
	 * Field initializers run before the constructor body, so 5000 ms is both the wait on the
	 * future and the HTTP transport timeout.
	 */
	int timeoutMillis = 5000;
	
	private String result = "";
	String errorMessage = "";
	
	private boolean busy = false;
	
	boolean completed = false;
	
	/**
	 * Each getter spins until busy is false, so a reader on another thread never sees a
	 * half-finished call.
	 */
	public boolean isCompleted() {	
		while (this.busy) {};
		return this.completed;
	}
	
	public String getResult() {
		while (this.busy) {};
		return this.result;
	}
	
	public String getErrorMessage() {
		while (this.busy) {};
		return this.errorMessage;
	}
	
	public Webservice(SoapObject soapObject, String endpointUrl, String soapAction){
		
		// One thread per instance; shutdown in the finally block lets it end without waiting for
		// it here.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		Future<String> future = null;
		
		try {
			this.busy = true;
			this.soapObject = soapObject;
			this.endpointUrl = endpointUrl;
			this.soapAction = soapAction;
			
			future = executor.submit(new WebserviceCall(this));
			// Blocks for at most timeoutMillis; on timeout or any failure result keeps its empty
			// value, errorMessage takes the exception's message, which may be null, and the call
			// is cancelled, so that it no longer marks this instance completed.
			this.result = future.get(this.timeoutMillis, TimeUnit.MILLISECONDS);
			
		} catch (Exception ex) {
			// Locks the same instance as the worker's checks, so once cancel interrupts the worker
			// it can no longer set completed or errorMessage.
			synchronized (this) {
				if (future != null) future.cancel(true);
				this.completed = false;
			}
			this.errorMessage = ex.getMessage();
		} finally {
			executor.shutdown();
			this.busy = false;
		}
	
	}

	public static class WebserviceCall implements Callable {
	
		final Webservice webservice;
	
		public WebserviceCall(Webservice webservice){
			this.webservice = webservice;
		}

		public String performCall() {
		
			String result = "";
		
			HttpTransportSE androidHttpTransport = new HttpTransportSE(webservice.endpointUrl, webservice.timeoutMillis);
                
                
			try {
			
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
	                        envelope.dotNet=false;
	                        envelope.implicitTypes = true;
                        
				envelope.setOutputSoapObject(this.webservice.soapObject);
	                        // This system property applies to every HTTP connection in the
	                        // process, not only this call.
	                        System.setProperty( "http.keepAlive", "false" );
	                        androidHttpTransport.debug = true;
				androidHttpTransport.call(this.webservice.soapAction,
					envelope);

				androidHttpTransport.getServiceConnection().disconnect();
                        
	                        // A fault response becomes an exception, so it takes the failure path
	                        // below.
	                        if (envelope.bodyIn instanceof SoapFault) {
	                            SoapFault sf = (SoapFault) envelope.bodyIn;
	                            throw new Exception("Soap error:"+sf.getMessage());
	                        }
                        
	                        SoapObject soap = (SoapObject) envelope.bodyIn;

                        
				// Only a String first property gives a result; any other type throws a
				// ClassCastException and counts as a failure.
				result = (String) soap.getProperty(0);
			
				// Set only once a result string has been read, and not after a timeout cancelled the call.
				synchronized (this.webservice) {
					if (!Thread.currentThread().isInterrupted()) this.webservice.completed = true;
				}
		
			} catch (Exception ex) {
	                     // Failures are printed and kept in Webservice.errorMessage, completed stays
	                     // false and the empty string is returned.
	                     System.err.println("TorlaRex::Webservice_NOUI::Exception::"+ex.getMessage());
	                     synchronized (this.webservice) {
	                         if (!Thread.currentThread().isInterrupted()) this.webservice.errorMessage = ex.getMessage();
	                     }
			} finally {
	                        if (androidHttpTransport != null) androidHttpTransport.reset();
			}
		
			return result;
		
		}

		@Override
		public Object call() {
			// The raw Callable returns Object; the constructor receives it through a
			// Future<String>.
			return this.performCall();
		}

	}
}
