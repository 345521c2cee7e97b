package com.lornedex.nfcrw.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * NFC Forum URI 记录的前缀标识码（0x00 - 0x23），payload 首字节对应的 URI 前缀
 */
public class UriPrefix {
    private static final String[] PREFIXES = {
            "", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:",
            "ftp://anonymous:anonymous@", "ftp://ftp.", "ftps://", "sftp://", "smb://", "nfs://",
            "ftp://", "dav://", "news:", "telnet://", "imap:", "rtsp://", "urn:", "pop:", "sip:",
            "sips:", "tftp:", "btspp://", "btl2cap://", "btgoep://", "tcpobex://", "irdaobex://",
            "file://", "urn:epc:id:", "urn:epc:tag:", "urn:epc:pat:", "urn:epc:raw:", "urn:epc:",
            "urn:nfc:"
    };

    public static final Map<Byte, String> URI_PREFIX_MAP = new HashMap<>();

    static {
        for (int i = 0; i < PREFIXES.length; i++) {
            // Keys are Byte, so lookups must pass a byte; an Integer 4 finds nothing because an
            // Integer never equals a Byte.
            URI_PREFIX_MAP.put((byte) i, PREFIXES[i]);
        }
    }
}
