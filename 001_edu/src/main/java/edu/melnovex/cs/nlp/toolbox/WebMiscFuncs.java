/*
 * Turns objects into JSON text and back with Jackson, and sends HTTP requests with Apache
 * HttpClient. The POST methods serialise the argument with SerialiseToJson and send it. One
 * returns the raw response text, and the other passes that text through DeserialiseFromJson. The
 * async variant runs the typed POST on a new thread. Each request builds its own client and closes
 * it before returning, and failures end in a null result instead of an exception.
 */
package edu.melnovex.cs.nlp.toolbox;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class WebMiscFuncs {
	/**
	 * Returns null both for a null argument and when Jackson cannot serialise the object, so
	 * callers cannot tell the two cases apart.
	 */
	public static String SerialiseToJson(Object obj) {

		String str = null;
		if (obj != null) {
			try {
				ObjectMapper mapper = new ObjectMapper();

				// Write object as JSON to a String
				str = mapper.writeValueAsString(obj);

			} catch (JsonProcessingException e) {
				str = null;
			}
		}
		return str;
	}

	/**
	 * Parse or mapping failures that Jackson reports as IOException give null instead of
	 * propagating.
	 */
	public static <T> T DeserialiseFromJson(String jsonStr, Class<T> valueType) {
		T retObj = null;

		try {
			ObjectMapper mapper = new ObjectMapper();
			retObj = mapper.readValue(jsonStr, valueType);
		} catch (IOException e) {
			retObj = null;
		}
		return retObj;
	}

	/**
	 * Returns true once the worker thread has started, not when the POST succeeds. The parsed
	 * response is discarded, and PostToServer only prints its failures on that thread.
	 */
	public static <T> boolean PostToServerAsync(String url, Object obj, Class<T> responseType) {
		boolean bSuccess = false;
		try {
			class AsyncTask implements Runnable {
				String url = "";
				Object obj = null;
				Class<T> responseType = null;

				AsyncTask(String url, Object obj, Class<T> responseType) {
					this.url = url;
					this.obj = obj;
					this.responseType = responseType;
				}

				@Override
				public void run() {
					WebMiscFuncs.PostToServer(url, obj, responseType);
				}
			}
			new Thread(new AsyncTask(url, obj, responseType)).start();
			bSuccess = true;
		} catch (Exception e) {
			bSuccess = false;
		}

		return bSuccess;
	}

	/**
	 * Serialises obj, posts it as JSON and maps the response body onto responseType. Any caught
	 * failure, including a non-2xx status, is printed and gives null.
	 */
	public static <T> T PostToServer(String url, Object obj, Class<T> responseType) {
		T ret = null;

		String jsonStr = SerialiseToJson(obj);

		CloseableHttpClient httpClient = HttpClients.createDefault();

		HttpPost request = null;
		try {
			request = new HttpPost(url);
			request.addHeader("content-type", "application/json");
			// A null or unserialisable obj still sends the POST with the JSON content-type header,
			// but with no body.
			if (jsonStr != null) {
				StringEntity params = new StringEntity(jsonStr);
				request.setEntity(params);
			}

			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

				@Override
				public String handleResponse(final HttpResponse response)
						throws ClientProtocolException, IOException {
					int status = response.getStatusLine().getStatusCode();
					// Only 2xx statuses yield the body, and a 2xx reply with no entity gives null.
					// Other statuses throw and reach the catch below.
					if (status >= 200 && status < 300) {
						HttpEntity entity = response.getEntity();
						return entity != null ? EntityUtils.toString(entity) : null;
					} else {
						throw new ClientProtocolException("Unexpected response status: " + status);
					}
				}
			};

			String responseStr = httpClient.execute(request, responseHandler);

			ret = DeserialiseFromJson(responseStr, responseType);

		} catch (Exception e) {
			System.out.println(e);
		}
		// The client is closed on both the success and failure paths, and close errors are ignored
		// so the result is still returned.
		if (httpClient != null) {
			try {
				httpClient.close();
			} catch (IOException e) {
			}
		}

		return ret;
	}

	/**
	 * Sends the same request as the typed overload but returns the raw response text without JSON
	 * mapping.
	 */
	public static String PostToServer(String url, Object obj) {
		String ret = null;

		String jsonStr = SerialiseToJson(obj);

		CloseableHttpClient httpClient = HttpClients.createDefault();

		HttpPost request = null;
		try {
			request = new HttpPost(url);
			request.addHeader("content-type", "application/json");
			if (jsonStr != null) {
				StringEntity params = new StringEntity(jsonStr);
				request.setEntity(params);
			}

			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

				@Override
				public String handleResponse(final HttpResponse response)
						throws ClientProtocolException, IOException {
					int status = response.getStatusLine().getStatusCode();
					if (status >= 200 && status < 300) {
						HttpEntity entity = response.getEntity();
						return entity != null ? EntityUtils.toString(entity) : null;
					} else {
						throw new ClientProtocolException("Unexpected response status: " + status);
					}
				}
			};

			ret = httpClient.execute(request, responseHandler);

		} catch (Exception e) {
			System.out.println(e);
		}
		if (httpClient != null) {
			try {
				httpClient.close();
			} catch (IOException e) {
			}
		}

		return ret;
	}

	/**
	 * Fetches url with GET and decodes the body with new String, which uses the platform default
	 * charset. A non-2xx status or any caught failure gives null.
	 */
	public static String DownloadTextFile(String url) {
		String ret = null;

		CloseableHttpClient httpClient = HttpClients.createDefault();

		HttpGet request = null;
		try {
			request = new HttpGet(url);
			CloseableHttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				throw new ClientProtocolException("Unexpected response status: " + status);
			}
			HttpEntity entity = response.getEntity();
			int length = (int) entity.getContentLength();
			// A negative content length means the length is unknown, so the whole entity is
			// buffered at once and the loop below does not run. Otherwise the buffer is sized
			// exactly: a length of 10 is read until 10 bytes are filled or the stream ends.
			byte[] buf = length < 0 ? EntityUtils.toByteArray(entity) : new byte[length];
			for (int iRead = 0; iRead < length;) {
				int lengthRead = entity.getContent().read(buf, iRead, length - iRead);
				if (lengthRead < 0) {
					break;
				}
				iRead += lengthRead;
			}
			ret = new String(buf);
		} catch (Exception e) {
			System.out.println(e);
		}
		if (httpClient != null) {
			try {
				httpClient.close();
			} catch (IOException e) {
			}
		}

		return ret;
	}
}
