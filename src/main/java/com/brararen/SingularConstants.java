package com.brararen;

public interface SingularConstants {

    /**
     * Placeholder credentials; initialize() uses the secret with the API key passed in.
     */
    String API_KEY = "YOUR_SINGULAR_API_KEY";
    String SECRET = "YOUR_SINGULAR_SECRET";

    String LEVEL = "level";
    String SCORE = "score";
    /**
     * Event and attribute names sent to Singular.
     */
    String LEVEL_ACHIVED = "level_achieved";

    String CONTENT_ID = "content_id";
    String CONTENT_TYPE = "content_type";
    String REVENUE = "revenue";
    String CURRENCY = "currency";

}
