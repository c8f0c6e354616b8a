package com.quanerex.framework.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Build PMS Url to enable redirection through PMS.
 */
public class PMSBuilder {

    /**
     * initialize() assigns the field itself and returns the same map.
     */
    private static Map<String, String> PMS_URL = initialize();

    private static Map<String, String> initialize() {
        PMS_URL = new HashMap<String, String>();
        // Keyed by site ID. Each template holds ##TOOL_ID## and ends with "go=" so the encoded
        // target can be appended directly.
        PMS_URL.put("MLA", "http://pms.ar.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MLB", "http://pms.br.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MLM", "http://pms.mx.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MLV", "http://pms.ve.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MCO", "http://pms.co.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MLU", "http://pms.uy.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MLC", "http://pms.cl.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MRD", "http://pms.do.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MEC", "http://pms.ec.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MCR", "http://pms.cr.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MPA", "http://pms.pa.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        PMS_URL.put("MPE", "http://pms.pe.example/jm/PmsTrk?tool=##TOOL_ID##&go=");

        PMS_URL.put("MPT", "http://pms.pt.example/jm/PmsTrk?tool=##TOOL_ID##&go=");
        return PMS_URL;
    }

    /**
     * Generate a URI based on a PMS tracking tool URL, injects a tool ID checking
     * for a partner site affiliation.
     * @param siteId the site where the user is running the app (MLA or MLB ...)
     * @param toolId the coded partner site identifier
     * @param go the desired url to redirect the user
     * @return the generated uri
     */
    public Uri buildPMSUri(String siteId, String toolId, String go) {
        // siteId must be a key above; otherwise get() returns null and replace throws
        // NullPointerException. A null toolId also throws.
        String url = PMS_URL.get(siteId).replace("##TOOL_ID##", toolId);
        try {
            // Encoding keeps the target's own query from splitting the outer one: "a?b=1&c=2"
            // becomes "a%3Fb%3D1%26c%3D2".
            url = url + URLEncoder.encode(go, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on Java, so this raw fallback is not expected to run.
            url = url + go;
        }
        return Uri.parse(url);
    }
}
