/*
 * Stand-in for a MIFARE Classic 1K or 4K card (a device, not rebuilt) and for the part of Android's NFC service
 * that talks to it, so that the app's unchanged NFCHelper and the framework's MifareClassic and Ndef run against it.
 * 16 sectors of 4 blocks of 16 bytes, or on a 4K card 40 sectors whose last 8 hold 16 blocks; block 0 holds the
 * UID; each sector's last block, its trailer, holds key A, access bits and key B. With an [ndefMaxSize] the card
 * also offers an NDEF area of that size.
 */
package com.lornedex.nfcrw.stubs

import android.content.Intent
import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.TransceiveResult
import android.os.Bundle

class MifareCard(
    val uid: ByteArray = byteArrayOf(0x1A, 0x2B, 0x3C, 0x4D), val sectors: Int = 16, val ndefMaxSize: Int = 0
) {
    val blocks = Array(firstBlock(sectors)) { ByteArray(16) }

    /** The message last written to the NDEF area. */
    var ndefMessage: NdefMessage? = null

    /** false once the card is taken away from the phone. */
    var present = true
    private var authenticatedSector = -1

    init {
        uid.copyInto(blocks[0])
        blocks[0][4] = uid.fold(0) { bcc, b -> bcc xor b.toInt() }.toByte()
        for (sector in 0 until sectors) setKeys(sector, DEFAULT_KEY)
    }

    /** Writes a trailer with [key] as key A and key B and the transport access bits. */
    fun setKeys(sector: Int, key: ByteArray) {
        val trailer = blocks[trailerOf(sector)]
        key.copyInto(trailer, 0)
        byteArrayOf(0xFF.toByte(), 0x07, 0x80.toByte(), 0x69).copyInto(trailer, 6)
        key.copyInto(trailer, 10)
    }

    fun isTrailer(block: Int) = block == trailerOf(sectorOf(block))

    /** The intent Android delivers when the card is tapped; [classic] false gives a plain NfcA tag. */
    fun tapIntent(classic: Boolean = true): Intent {
        val nfcA = Bundle().apply {
            putShort("sak", if (sectors == 40) 0x18 else 0x08)
            putByteArray("atqa", byteArrayOf(if (sectors == 40) 0x02 else 0x04, 0x00))
        }
        var techs = if (classic) intArrayOf(NFC_A, MIFARE_CLASSIC) else intArrayOf(NFC_A)
        var extras = if (classic) arrayOf(nfcA, Bundle()) else arrayOf(nfcA)
        if (ndefMaxSize > 0) {
            techs += NDEF
            extras += Bundle().apply { putInt("ndefmaxlength", ndefMaxSize); putInt("ndefcardstate", NDEF_READ_WRITE) }
        }
        return Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
            .putExtra(NfcAdapter.EXTRA_TAG, Tag(uid, techs, extras, 1, 0L, service))
            .putExtra(NfcAdapter.EXTRA_ID, uid)
    }

    private fun transceive(data: ByteArray): TransceiveResult {
        if (!present) return TransceiveResult(TransceiveResult.RESULT_TAGLOST, null)
        val block = data[1].toInt() and 0xFF
        val sector = sectorOf(block)
        when (data[0].toInt() and 0xFF) {
            AUTH_A, AUTH_B -> {
                val keyStart = if (data[0].toInt() and 0xFF == AUTH_A) 0 else 10
                val key = blocks[trailerOf(sector)].copyOfRange(keyStart, keyStart + 6)
                authenticatedSector = if (key.contentEquals(data.copyOfRange(6, 12))) sector else -1
                if (authenticatedSector == sector) return success(ByteArray(0))
            }
            READ -> if (sector == authenticatedSector) {
                // key A never reads back
                return success(blocks[block].copyOf().also { if (isTrailer(block)) it.fill(0, 0, 6) })
            }
            // block 0, the maker block, is read-only
            WRITE -> if (sector == authenticatedSector && block != 0) {
                data.copyInto(blocks[block], 0, 2, 18)
                return success(ByteArray(0))
            }
        }
        return TransceiveResult(TransceiveResult.RESULT_FAILURE, null)
    }

    private fun success(response: ByteArray) = TransceiveResult(TransceiveResult.RESULT_SUCCESS, response)

    private val service = object : INfcTag.Stub() {
        override fun connect(nativeHandle: Int, technology: Int) = if (present) 0 else -1
        override fun reconnect(nativeHandle: Int): Int {
            authenticatedSector = -1
            return if (present) 0 else -1
        }
        override fun getTechList(nativeHandle: Int) = intArrayOf(NFC_A, MIFARE_CLASSIC)
        override fun isNdef(nativeHandle: Int) = ndefMaxSize > 0
        override fun isPresent(nativeHandle: Int) = present
        override fun transceive(nativeHandle: Int, data: ByteArray, raw: Boolean) = this@MifareCard.transceive(data)
        override fun ndefRead(nativeHandle: Int): NdefMessage? = null
        override fun ndefWrite(nativeHandle: Int, msg: NdefMessage) =
            if (present && msg.byteArrayLength <= ndefMaxSize) 0.also { ndefMessage = msg } else -1
        override fun ndefMakeReadOnly(nativeHandle: Int) = -1
        override fun ndefIsWritable(nativeHandle: Int) = false
        override fun formatNdef(nativeHandle: Int, key: ByteArray) = -1
        override fun rediscover(nativehandle: Int): Tag? = null
        override fun setTimeout(technology: Int, timeout: Int) = 0
        override fun getTimeout(technology: Int) = 0
        override fun resetTimeouts() {}
        override fun canMakeReadOnly(ndefType: Int) = false
        override fun getMaxTransceiveLength(technology: Int) = 253
        override fun getExtendedLengthApdusSupported() = false
        override fun isTagUpToDate(cookie: Long) = true
    }

    companion object {
        val DEFAULT_KEY = ByteArray(6) { 0xFF.toByte() }

        /** Sectors 0 to 31 hold 4 blocks, a 4K card's sectors 32 to 39 hold 16. */
        fun firstBlock(sector: Int) = if (sector <= 32) sector * 4 else 128 + (sector - 32) * 16
        fun trailerOf(sector: Int) = firstBlock(sector + 1) - 1
        fun sectorOf(block: Int) = if (block < 128) block / 4 else 32 + (block - 128) / 16
        private const val NFC_A = 1
        private const val MIFARE_CLASSIC = 8
        private const val NDEF = 6
        private const val NDEF_READ_WRITE = 2
        private const val AUTH_A = 0x60
        private const val AUTH_B = 0x61
        private const val READ = 0x30
        private const val WRITE = 0xA0
    }
}
