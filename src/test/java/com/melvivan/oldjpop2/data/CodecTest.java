package com.melvivan.oldjpop2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.melvivan.oldjpop2.activity.AppTestBase;

import org.junit.Test;

/** The protocol's text codecs: the app and the backend read each other's encodings. */
public class CodecTest extends AppTestBase {

    @Test
    public void appAndBackendAgreeOnBothCodecs_andEmptyStaysEmpty() {
        String url = "http://localhost:18080/icon.png";
        assertEquals(url, Global.decodeText2(backend.encode(2, url)));
        assertEquals("o6wtDPVkKqI", Global.decodeText2(backend.encode(2, "o6wtDPVkKqI")));
        assertEquals("사용자-키", Global.decodeText(backend.encode(1, "사용자-키")));
        assertEquals("DA570", backend.decode(1, Global.encodeText("DA570")));

        // Each codec has its own key: text of one does not read back through the other.
        assertNotEquals("DA570", Global.decodeText2(Global.encodeText("DA570")));
        assertEquals("", Global.encodeText(""));
        assertEquals("", Global.decodeText2(""));

        // A space in a download's file name goes out as %20, as a path reads it.
        assertEquals("http://localhost:18080/files/old%20pop.apk", Global.getEncodingUrl("http://localhost:18080/files/old pop.apk"));
    }
}
