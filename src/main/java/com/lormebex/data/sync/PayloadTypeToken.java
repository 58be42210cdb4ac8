/*
 * Carries the generic Map<String, Object> type that Gson needs in fromJsonBytes.
 */
package com.lormebex.data.sync;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class PayloadTypeToken extends TypeToken<Map<String, Object>> {
};
