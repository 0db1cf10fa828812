package com.zaltavia.statistics.packet;

import android.content.Context;

import com.zaltavia.statistics.config.ConfigManager;
import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.util.PacketWriter;

/**
 * The packet header: 0x15, the app id with a 1-byte length, the category byte 2 and the config
 * version. A wifi-only packet has no header.
 */
public class PacketHeaderBuilder {
    public static int getHeaderLength(Context context, boolean isWifiOnly) {
        // Example: a 5-byte app id gives 1 + 1 + 5 + 1 + 1 = 9 bytes. Both methods call getBytes()
        // the same way, so this matches what buildHeader writes.
        return isWifiOnly ? 0 : 1 + 1 + ZaltaViaManager.getAppId().getBytes().length + 1 + 1;
    }

    public static byte[] buildHeader(Context context, boolean isWifiOnly) {
        PacketWriter writer = new PacketWriter(getHeaderLength(context, isWifiOnly));
        if (!isWifiOnly) {
            writer.writeByte((byte) 0x15);
            writer.writeBytesWithByteLength(ZaltaViaManager.getAppId().getBytes());
            writer.writeByte((byte) 2);
            // The cast keeps only the low 8 bits of the version.
            writer.writeByte((byte) ConfigManager.getInstance(context).getVersionNum());
        }
        return writer.toByteArray();
    }
}
