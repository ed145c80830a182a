/*
 * Reads the sdk_cfg.xml asset into a static map from name to text. parseConfigXml loads the asset
 * as UTF-8 text and hands it to parseXml, which fills the map that getValueForKey reads.
 */
package com.lordario.sdk.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {
    /**
     * Stays null until parseXml runs on non-empty content; until then getValueForKey returns "".
     */
    public static Map<String, String> configsData;

    public static void parseConfigXml(Context context) {
        String xmlContent = XmlUtils.getXmlContent(context);
        XmlUtils.parseXml(xmlContent);
    }

    private static void parseXml(String xmlContent) {
        // Empty text, as when the asset could not be read, returns before the map is touched, so
        // earlier values survive.
        if (TextUtils.isEmpty(xmlContent)) {
            return;
        }
        // Any other call replaces the map first, so values from an earlier parse are gone even if
        // this one fails.
        configsData = new HashMap<>();
        StringReader stringReader = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            if (xmlContent.contains(ConstantUtils.SDK_CFG_ROOT_NODE_NAME)) {
                stringReader = new StringReader(xmlContent);
                parser.setInput(stringReader);
            }
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    // Only <string> tags whose first attribute is name are kept. <string
                    // name="channel_name">foo</string> stores channel_name -> foo, but a tag with
                    // a different attribute first is skipped. A repeated name keeps its last
                    // value, and if parsing throws, entries already stored stay.
                    if ("string".equalsIgnoreCase(tagName)) {
                        String attributeName = parser.getAttributeName(0);
                        if ("name".equalsIgnoreCase(attributeName)) {
                            String name = parser.getAttributeValue(0);
                            configsData.put(name, parser.nextText());
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stringReader != null) {
                try {
                    stringReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getValueForKey(String key) {
        // Missing keys, and every key before a config was read, return an empty string, not null.
        if (configsData == null || !configsData.containsKey(key)) {
            return "";
        }
        return configsData.get(key);
    }

    private static String getXmlContent(Context context) {
        String res = "";
        try {
            InputStream inputStream = context.getResources().getAssets().open(ConstantUtils.SDK_CFG_FILE_NAME);
            // The buffer is sized from available() and filled with a single read.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            res = new String(buffer, StandardCharsets.UTF_8);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole file text is logged when logging is enabled; a read failure leaves res empty.
        LogUtils.log("load sdk_cfg.xml file content: " + res);
        return res;
    }

}
