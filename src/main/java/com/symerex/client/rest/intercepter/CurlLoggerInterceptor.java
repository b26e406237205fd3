/*
 * Logs each outgoing HTTP request as an equivalent curl command line, for both the OkHttp 2 and
 * okhttp3 client APIs. Each intercept overload reads the URL, method, headers and body and groups
 * repeated header names into one list. It passes these to getCurlCommand, which uses toCSV and
 * removeDoubleQuotations to build the string. The command goes to the Logger given at
 * construction, and then the request is forwarded down the chain.
 */
package com.symerex.client.rest.intercepter;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okio.Buffer;

/**
 * Implements both interceptor interfaces so one instance can be registered with either client
 * generation.
 */
public class CurlLoggerInterceptor implements Interceptor, okhttp3.Interceptor {
    private static final String TAG = "CurlLogger";
    private Logger logger;

    /**
     * Receives the generated curl commands; DEFAULT discards them.
     */
    public interface Logger {
        Logger DEFAULT = new Logger() {
            public final void log(String message) {
                // Default response will purposely do nothing.
            }
        };

        void log(String message);
    }

    /**
     * Without a logger, the commands are still built on every request but are discarded.
     */
    public CurlLoggerInterceptor() {
        this(Logger.DEFAULT);
    }

    /**
     * Constructs a Interceptor with the specified Logger.
     *
     * @param logger Logger to use
     */
    public CurlLoggerInterceptor(Logger logger) {
        this.logger = logger;
    }

    @Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();
		String url = request.urlString();

		// Values for a repeated header name are collected in arrival order under one key;
		// LinkedHashMap keeps the names in request order.
		Map<String, List<String>> headerMap = null;
		if (request.headers() != null) {
            Headers headers = request.headers();
            headerMap = new LinkedHashMap<>();
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String fieldName = headers.name(i);
                List<String> fieldValues = headerMap.get(fieldName);
                if (fieldValues == null) {
                    fieldValues = new ArrayList<>(2);
                    headerMap.put(fieldName, fieldValues);
                }
                fieldValues.add(headers.value(i));
            }
        }

		String body = null;
		RequestBody requestBody = request.body();
		if (requestBody != null) {
			// The body is written into a separate buffer so its text can be read; the charset is
			// UTF-8 unless the content type names one.
			Buffer buffer = new Buffer();
			requestBody.writeTo(buffer);

			Charset charset = Charset.forName("UTF-8");
			MediaType contentType = requestBody.contentType();
			if (contentType != null) {
				charset = contentType.charset(charset);
			}

			body = buffer.readString(charset);
		}

		logger.log(getCurlCommand(url, request.method(), headerMap, body));

		// Proceeds with the same request that was logged.
		return chain.proceed(chain.request());
	}

	@Override
	public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        String url = request.url().toString();
        Map<String, List<String>> headerMap = null;
        if (request.headers() != null) {
            okhttp3.Headers headers = request.headers();
            // Unlike the OkHttp 2 path, names are lowercased and stored in a case-insensitive
            // TreeMap, so headers come out sorted and differently cased duplicates share one
            // entry.
            headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String fieldName = headers.name(i).toLowerCase(Locale.US);
                List<String> fieldValues = headerMap.get(fieldName);
                if (fieldValues == null) {
                    fieldValues = new ArrayList<>(2);
                    headerMap.put(fieldName, fieldValues);
                }
                fieldValues.add(headers.value(i));
            }
        }

        String body = null;
        okhttp3.RequestBody requestBody = request.body();
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);

            Charset charset = Charset.forName("UTF-8");
            okhttp3.MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }

            body = buffer.readString(charset);
        }

        logger.log(getCurlCommand(url, request.method(), headerMap, body));

        return chain.proceed(chain.request());
    }

	private String getCurlCommand(String url, String httpMethod, Map<String, List<String>> headers, String body) {
		// Set only when Accept-Encoding carries exactly gzip, which adds --compressed; a value
		// such as gzip,deflate does not match.
		boolean compressed = false;
		StringBuilder curlCmd = new StringBuilder();
		curlCmd.append("curl -X ").append(httpMethod);

		if (headers != null && headers.keySet().size() > 0) {
			for (String key : headers.keySet()) {
				String csv = toCSV(headers.get(key));

			    key = removeDoubleQuotations(key);
			    csv = removeDoubleQuotations(csv);

				if ("Accept-Encoding".equalsIgnoreCase(key) && "gzip".equalsIgnoreCase(csv)) {
					compressed = true;
				}
				// Each header becomes -H "name:value", with all of its values joined by commas.
				curlCmd.append(" -H \"").append(key).append(":").append(csv).append('"');
			}
		}

		// A null or empty body adds no --data option.
		if (body != null && body.length() > 0) {
		    curlCmd.append(" --data $'").append(body).append('\'');
		}

		curlCmd.append(compressed ? " --compressed " : " ").append('"').append(url).append('"');
		return curlCmd.toString();
	}

    /**
     * Joins values with bare commas and no spaces: [a, b] gives a,b, and an empty list gives an
     * empty string.
     */
    private  String toCSV(List<String> strings) {
        StringBuilder strBuilder = new StringBuilder();
        for (String str : strings) {
            if (strBuilder.length() != 0) {
                strBuilder.append(',');
            }
            strBuilder.append(str);
        }
        return strBuilder.toString();
    }

    /**
     * Strips matching pairs of double quotes from both ends and stops at the first position where
     * either end is not a quote, then trims; a string not starting with a quote is returned as is.
     */
    private String removeDoubleQuotations(String inString){
        if(inString != null && !inString.isEmpty() && inString.charAt(0)=='"'){
            int i=0;
            final int len = inString.length()-1;
            // Trace for ""abc"" (length 7, len 6): positions 0/6 and 1/5 are quotes, but position
            // 2 is not, so i ends at 2 and substring(2, 5) gives abc.
            for(i=0; i <= len>>1; i++){
                if(inString.charAt(i) != '"' || inString.charAt(len-i) != '"'){
                    break;
                }
            }
            inString = inString.substring(i,len-i+1).trim();
        }
        return inString;
    }
}
