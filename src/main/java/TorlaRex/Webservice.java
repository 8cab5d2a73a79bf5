package TorlaRex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.ksoap2.serialization.SoapObject;

/**
 * Performs one SOAP call per instance, synchronously inside the constructor.
 */
public class Webservice {
	
	SoapObject soapObject;	
	String endpointUrl;
	String soapAction;
	int timeoutMillis = 5000;
	
	private String result = "";
	String errorMessage = "";
	
	private boolean busy = false;
	
	boolean completed = false;
	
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
		
		ExecutorService executor = Executors.newFixedThreadPool(1);
		Future<String> future = null;
		
		try {
			this.busy = true;
			this.soapObject = soapObject;
			this.endpointUrl = endpointUrl;
			this.soapAction = soapAction;
			
			future = executor.submit(new Webservice$WebserviceCall(this));
			// Blocks for at most timeoutMillis; on timeout or any failure result keeps its empty
			// value, errorMessage takes the exception's message, which may be null, and the call
			// is cancelled, so that it no longer marks this instance completed.
			this.result = future.get(this.timeoutMillis, TimeUnit.MILLISECONDS);
			
		} catch (Exception ex) {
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
	
}
