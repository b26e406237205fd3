package com.symerex.client.connect.core.abtesting.clientconfig;

import android.content.Context;

import com.symerex.client.connect.core.login.Login;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Determines whether a experiment should be included in a list of assigned experiments. This evaluator will attempt to use any registered evaluator for
 * the prereq. If none has been found for a prereq, the experiment will be rejected.
 */
public class CCExperimentReqEvaluator
{

    private static final String PRIMARY_AUTH_REQ = "primary";
    private static final String SECONDARY_AUTH_REQ = "secondary";
    private static final String ANONYMOUS_AUTH_REQ = "anonymous";
    public static final String AUTH_PRE_REQ_KEY = "authentication";
    public static final String OFFER_ID_REQ_KEY = "offer_ids_subscription";

    private VendingManager mVending;
    private Context mContext;

    private Map<String, Evaluator> mEvaluators;


    public CCExperimentReqEvaluator(Context context, VendingManager vendingManager) {
        mEvaluators = new HashMap<String, Evaluator>();
        mContext = context.getApplicationContext();
        mVending = vendingManager;
        createEvaluators();
    }

    private void createEvaluators() {
        mEvaluators.put(AUTH_PRE_REQ_KEY, new AuthEvaluator());
        mEvaluators.put(OFFER_ID_REQ_KEY, new OfferSubscriptionEvaluator());
    }

    /**
     * Determines if the user should be included in an experiment by looking at their current state. State can include things like, if they have
     * purchased an offer or what their auth type is.
     * @param prereqs key, value pairs representing data to compare
     * @return true if user qualifies for experiment
     */
    public boolean checkIfUserQualifies(Map<String,String> prereqs) {
        for(String key : prereqs.keySet()) {
            Evaluator evaluator = mEvaluators.get(key);
            // Every prereq key must have a registered evaluator and pass it; one unknown key
            // rejects the whole experiment. An empty map qualifies.
            if(evaluator== null || !evaluator.verifyPreReq(prereqs)) {
                return false;
            }
        }
        return true;
    }

    public interface Evaluator {
        boolean verifyPreReq(Map<String, String> prereqs);
    }

    public class AuthEvaluator implements Evaluator {

        @Override
        public boolean verifyPreReq(Map<String, String> prereqs)
        {
            // Splits on commas with the surrounding whitespace trimmed, e.g. "primary, anonymous"
            // gives two tokens. An empty string still gives one empty token, which matches
            // nothing.
            final String[] authReqs = prereqs.get(AUTH_PRE_REQ_KEY).split("\\s*,\\s*"); // comma separated values
            if (authReqs.length == 0) return true; // no filter specified, everyone qualifies
            boolean qualified = false;
            for (String authReq : authReqs) {
                // Primary means the carrier auth type; secondary means logged in by any other
                // type; anonymous means not logged in. Any one match is enough.
                if (PRIMARY_AUTH_REQ.equals(authReq) && Login.AuthType.CARRIER == Login.getAuthType(mContext)) {
                    qualified = true;
                    break;
                } else if (SECONDARY_AUTH_REQ.equals(authReq) && Login.isUserLoggedIn(mContext) && Login.AuthType.CARRIER != Login.getAuthType(mContext)) {
                    qualified = true;
                    break;
                } else if (ANONYMOUS_AUTH_REQ.equals(authReq) && !Login.isUserLoggedIn(mContext)) {
                    qualified = true;
                    break;
                }
            }
            return qualified;
        }
    }

    public class OfferSubscriptionEvaluator implements Evaluator
    {
        private Pattern OFFER_ID_PATTERN = Pattern.compile("!?\\w+");

        @Override
        public boolean verifyPreReq(Map<String, String> prereqs)
        {
            String conditions= prereqs.get(OFFER_ID_REQ_KEY);
            // No condition string means no offer filter, so the user qualifies.
            if(!MobiUtil.isValid(conditions)) {
                return true;
            }

            // Tokens are word runs with an optional leading "!", e.g. "a,!b" means a must be
            // purchased and b must not be.
            Matcher idMatcher = OFFER_ID_PATTERN.matcher(conditions);
            while(idMatcher.find()) {
                String token = idMatcher.group();
                if(token.charAt(0) == '!') {
                    token = token.substring(1, token.length());
                    Offer offer = mVending.getOffer(token);
                    // An offer the vending manager does not know is ignored in either branch
                    // rather than causing rejection.
                    if(offer != null && offer.isPurchased()) {
                        return false;
                    }
                } else {
                    Offer offer = mVending.getOffer(token);
                    if(offer != null && !offer.isPurchased()) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
