/*
 * Wraps vending failures in an exception that carries an error type, a server error code, detail
 * and message, and a network-error flag. It can be built from a type and message, from
 * server-supplied code, detail and message, or from a Retrofit failure. The Retrofit constructor
 * sorts a failure into network, server or generic, and for HTTP failures fills the three strings
 * from the JSON error body. The string getters turn null into empty strings.
 */
package com.symerex.client.vending.error;

import com.symerex.client.vending.VendingManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class VendingException extends Exception
{
    private VendingManager.ErrorType mErrorType;
    private String mErrorCode;
    private String mErrorDetail;
    private String mErrorMessage;
    /**
     * Starts false; only a NETWORK_ERROR type or a Retrofit NETWORK failure sets it true.
     */
    private Boolean mIsNetworkError = false;

    public VendingException(VendingManager.ErrorType errorType, String error_message)
    {
        mErrorType = errorType;
        mErrorMessage = error_message;
        mIsNetworkError = (errorType == VendingManager.ErrorType.NETWORK_ERROR) ? true : false;
        mErrorCode = "";
        mErrorDetail = "";
    }

    public VendingException(String error_code, String error_detail, String error_message)
    {
        mErrorCode = error_code;
        mErrorDetail = error_detail;
        mErrorMessage = error_message;
        mIsNetworkError = false;
        mErrorType = VendingManager.ErrorType.GENERIC_ERROR;
    }

    public VendingException(RetrofitError e)
    {
        Response response = null;

        // A null error gets the NETWORK_ERROR type while the flag stays false, and code, detail
        // and message stay null, so the getters report them as empty.
        if(e == null)
        {
            mErrorType = VendingManager.ErrorType.NETWORK_ERROR;
        }
        else if(e.getKind() == RetrofitError.Kind.NETWORK)
        {
            mIsNetworkError = true;
            mErrorType = VendingManager.ErrorType.NETWORK_ERROR;
        }
        else
        {
            // Kinds other than NETWORK and HTTP keep GENERIC_ERROR and copy no message.
            mErrorType = VendingManager.ErrorType.GENERIC_ERROR;

            response = e.getResponse();
            if(e.getKind() == RetrofitError.Kind.HTTP)
            {
                mErrorType = VendingManager.ErrorType.SERVER_ERROR;
                try
                {
                    // A missing body is sent down the IOException path, so the Retrofit message is
                    // used instead.
                    if(response == null || response.getBody() == null)
                        throw new IOException("Error response has no body");
                    InputStream is = response.getBody().in();
                    JSONObject errorObject = fromStreamToJSONObject(is);
                    if(errorObject != null)
                    {
                        // A missing key makes JSONObject.get throw JSONException; fields read
                        // before it keep their values. For example, if error_code is present but
                        // error_detail is absent, the code is kept and the message becomes
                        // e.getMessage().
                        mErrorCode = (String) errorObject.get("error_code");
                        mErrorDetail = (String) errorObject.get("error_detail");
                        mErrorMessage = (String) errorObject.get("error_message");
                    }
                }
                catch (IOException eiox)
                {
                    // json failed to process, roll back to original exception message
                    mErrorMessage = e.getMessage();
                    eiox.printStackTrace();
                }
                catch (JSONException ejsonx)
                {
                    // json failed to process, roll back to original exception message
                    mErrorMessage = e.getMessage();
                    ejsonx.printStackTrace();
                }
            }
        }
    }

    public VendingException(VendingManager.ErrorType errorType, Throwable cause, String error_message)
    {
        // Delegating leaves code and detail as empty strings and sets the flag from the type;
        // initCause is skipped for null.
        this(errorType, error_message);
        if(cause != null)
            initCause(cause);
    }

    public VendingException(VendingManager.ErrorType errorType, Throwable cause)
    {
        this(errorType, cause, "");
    }

    /**
     * Joins all lines with their line breaks dropped, using the platform default charset, then
     * parses the result as one JSON object.
     */
    private JSONObject fromStreamToJSONObject(InputStream is) throws IOException, JSONException
    {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line;
        String out = "";
        while ((line = rd.readLine()) != null)
        {
            out += line;
        }
        return new JSONObject(out);
    }

    public String getErrorCode()
    {
        return (mErrorCode != null) ? mErrorCode : "";
    }

    public String getErrorDetail()
    {
        return (mErrorDetail != null) ? mErrorDetail : "";
    }

    public String getErrorMessage()
    {
        return (mErrorMessage != null) ? mErrorMessage : "";
    }

    public VendingManager.ErrorType getErrorType()
    {
        return mErrorType;
    }

    public Boolean isNetworkError()
    {
        return mIsNetworkError;
    }

    @Override
    public String toString()
    {
        return "VendingException [ErrorType=" + mErrorType + ", ErrorCode=" +
                mErrorCode + ", ErrorDetail=" + mErrorDetail + ", ErrorMessage=" +
                mErrorMessage + ", NetworkError=" + mIsNetworkError + "]";
    }

}
