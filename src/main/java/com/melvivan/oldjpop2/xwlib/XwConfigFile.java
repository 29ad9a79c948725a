/*
 * Reads a line-based name=value text file into an in-memory list and answers lookups by name with
 * typed fallbacks. load parses the file and appends entries, so calling it again adds to the
 * earlier entries rather than replacing them. getString scans that list case-insensitively, and
 * getInt and getDouble build on it by parsing the found string and returning the default when the
 * name is absent, the value is empty or parsing throws.
 */
package com.melvivan.oldjpop2.xwlib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class XwConfigFile {
    private static final String TAG = XwConfigFile.class.getSimpleName();

    class Config {
        public String m_strName;
        public String m_strValue;

        public Config() {
            m_strName = "";
            m_strValue = "";
        }
    }

    private ArrayList<Config> m_arConfig;

    public XwConfigFile() {
        m_arConfig = new ArrayList<Config>();
    }

    /**
     * The default arrives as an int and is widened to double on return; an empty value counts as
     * missing.
     */
    public double getDouble(String name, int def) {
        String value = getString(name, null);
        if (value == null || value.length() == 0)
            return def;
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return def;
        }
    }

    public int getInt(String name, int def) {
        String value = getString(name, null);
        if (value == null || value.length() == 0)
            return def;
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    public String getString(String name, String def) {
        for (int i = 0; i < m_arConfig.size(); i++) {
            Config cfg = m_arConfig.get(i);
            // The first match wins, so with duplicate names the earliest loaded line is returned.
            if (cfg.m_strName.compareToIgnoreCase(name) == 0)
                return cfg.m_strValue;
        }

        return def;
    }

    public boolean load(String filename) {
        String line;
        File f = new File(filename);
        if (f.exists() == false) {
            Log.e(TAG, "file not found : " + filename);
            return false;
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                // Everything from '#' onward is dropped; a line that begins with '#' is skipped at
                // once.
                int p = line.indexOf('#');
                if (p >= 0) {
                   if (p == 0) continue;
                   line = line.substring(0, p);
                }

                if (line.length() == 0)
                    continue;

                // Only lines with exactly one '=' survive: "a=b=c" gives three parts and "a="
                // gives one (trailing empty strings are removed), so both are dropped, while "=b"
                // is kept with an empty name.
                String[] split = line.split("=");
                if (split.length != 2) continue;

                Config cfg = new Config();
                cfg.m_strName = split[0].trim();
                cfg.m_strValue = split[1].trim();
                m_arConfig.add(cfg);
            }
            br.close();
        } catch (Exception e) {
            try {
                if (is != null)
                    is.close();
            } catch (Exception exp) {
            }

            // Any read error returns false, but entries added before the error stay in the list.
            return false;
        }

        return true;
    }
}
