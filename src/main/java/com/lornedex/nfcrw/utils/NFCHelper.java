/*
 * Wraps the device NFC adapter for one activity: checking support, turning on foreground dispatch,
 * and reading or writing the tag carried by each NFC intent. Each read or write method takes that
 * intent, pulls the Tag from NfcAdapter.EXTRA_TAG, picks a technology class (Ndef, NdefFormatable,
 * MifareUltralight or MifareClassic), connects, does its work and closes in a finally block. NDEF
 * writes build an NdefMessage and go through writeTag, which either writes to a formatted tag or
 * formats a blank one with the message. NDEF reads take the first record of the first message and
 * decode text or URI payloads by hand. Mifare Classic calls authenticate a sector with the default
 * key, A first then B, before touching its blocks.
 */
package com.lornedex.nfcrw.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lornedex.nfcrw.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * <p>
 * NFC工具
 */
public class NFCHelper {

    private static final String TAG = "NFCHelper";
    /**
     * Constant true, so log always writes its message at error level under TAG.
     */
    private static final boolean isDebug = true;
    /**
     * Null when the device has no NFC hardware; the support, enable and dispatch methods check it,
     * the tag methods do not need it.
     */
    private NfcAdapter mNfcAdapter;
    /**
     * Built once in init and handed to enableForegroundDispatch so tag intents come back to the
     * same activity.
     */
    private PendingIntent mPendingIntent;
    /**
     * Cached dialog: built on the first showNFCSetting call and only re-shown afterwards, so it
     * keeps the context of that first call.
     */
    private AlertDialog alertDialog;
    private IntentFilter[] mIntentFilter;
    private String[][] mTechList;


    /**
     * init must run here, because every adapter-based method reads the fields it sets.
     */
    public NFCHelper(Context context) {
        init(context);
    }

    /**
     * 判断设备是否支持NFC功能
     *
     * @return true:支持该功能
     */
    public boolean isSupportNFC() {
        // Support means only that getDefaultAdapter returned an adapter; it says nothing about
        // whether NFC is switched on.
        boolean flag = false;
        if (mNfcAdapter != null) {
            flag = true;
        }
        log("isSupportNFC: " + flag);
        return flag;
    }


    /**
     * 判断设备NFC功能是否开启
     *
     * @return true:已开启
     */
    public boolean isEnableNFC() {
        boolean flag = false;
        // A missing adapter counts as disabled, so on a device without NFC this returns false
        // rather than throwing.
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            flag = true;

        }
        log("isEnableNFC: " + flag);
        return flag;
    }


    /**
     * 注册NFC广播监听
     */
    public void registerNFC(Activity activity) {
        if (mNfcAdapter != null) {
            // Null filters and tech lists make the adapter dispatch every discovered tag to this
            // activity while it is in the foreground; Android requires this call while the
            // activity is resumed, paired with unRegisterNFC before it pauses.
            mNfcAdapter.enableForegroundDispatch(activity, mPendingIntent, null, null);
            log("registerNFC: 注册NFC广播监听");
        }
    }

    /**
     * 注销NFC广播监听
     */
    public void unRegisterNFC(Activity activity) {
        if (mNfcAdapter != null) {
            // Stops foreground dispatch for this activity; a no-op when the device has no adapter.
            mNfcAdapter.disableForegroundDispatch(activity);
            log("unRegisterNFC: 注销NFC广播监听");
        }
    }

    //引导用户去开启 NFC 功能
    public void showNFCSetting(final Context context) {
        if (alertDialog == null) {
            // The dialog has only a positive button, so dismissing it does nothing; its listener
            // starts a settings screen from the captured context.
            alertDialog = new AlertDialog.Builder(context)
                    .setTitle("NFC")
                    .setMessage("当前应用需要您开启NFC,是否立即去设置界面开启?")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The settings action is picked by SDK level at click time, not when
                            // the dialog is built.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                //android 4.1及以上 配置NFC页面
                                Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                                context.startActivity(intent);
                            } else {
                                //android 4.1以下 配置NFC共享页面
                                Intent intent = new Intent(android.provider.Settings.ACTION_NFCSHARING_SETTINGS);
                                context.startActivity(intent);
                            }
                        }
                    }).create();
        }
        alertDialog.show();
    }


    /**
     * Checks whether the intent's tag lists a technology whose class name contains cardType, and
     * shows a toast when there is no tag or no match.
     */
    public boolean hasCardType(Intent intent, Activity activity, String cardType) {
        boolean mHasCard = false;
        if (intent == null) {
            return mHasCard;
        }
        // A null tag means the intent did not come from a tag discovery, so the user is asked to
        // present a card and the result is false.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            Toast.makeText(activity, "请贴卡", Toast.LENGTH_LONG).show();
            return mHasCard;
        }
        String[] techList = tag.getTechList();
        for (String tech : techList) {
            Log.e("TagTech", tech);
            // Substring match on the full class name: cardType "MifareClassic" matches
            // "android.nfc.tech.MifareClassic", and the loop stops at the first hit.
            if (tech.contains(cardType)) {
                mHasCard = true;
                break;
            }
        }
        if (!mHasCard) {
            Toast.makeText(activity, "不支持" + cardType + "卡", Toast.LENGTH_LONG).show();
        }
        return mHasCard;
    }

    /**
     * 读取NFC的ID
     *
     * @param intent intent
     * @return ID
     */
    public String readNFC_ID(Intent intent) {
        if (intent == null) {
            return null;
        }
        // EXTRA_ID holds the raw tag identifier bytes; they are turned into uppercase hex, e.g.
        // bytes 04 A1 0B give "04A10B".
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        String ID = bytesToHexString(id);
        log("readNFC_ID: " + ID);
        return ID;
    }


    /**
     * 读取NFC的数据---无格式
     *
     * @param intent intent
     * @return String
     */
    public String readNFC_NDEF(Intent intent) {
        // Returns null for a missing intent, a non-NDEF action, no messages or no records;
        // otherwise the text of the first record, which parseTextRecord may also return as null.
        if (intent == null) {
            return null;
        }
        //判断传过来的Intent是否是NFC行为
        if (!TextUtils.equals(intent.getAction(), NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            return null;
        }
        //获取已扫描到的NDEF消息
        Parcelable[] ndefMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        //判断NFC标签数据是否符合标准
        if (ndefMessages == null || ndefMessages.length <= 0) {
            return null;
        }
        //取出消息，一般只包含1个记录
        NdefMessage message = (NdefMessage) ndefMessages[0];
        //获取记录
        NdefRecord[] records = message.getRecords();
        //判断记录是否包含数据
        if (records == null || records.length <= 0) {
            return null;
        }
        return parseTextRecord(records[0]);
    }


    /**
     * NFC写入NDEF格式数据到NFC标签
     * 存储数据格式：
     * 类型：NdefFormatable
     * 标准：NDEF类型
     *
     * @param intent  intent
     * @param message 写入内容
     * @return 写入成功或者失败
     */
    public boolean writeNFC_NDEF(Intent intent, String message) {
        // Writes one Text record tagged with the Chinese language code; a missing tag in the
        // intent reaches writeTag as null and yields false.
        if (intent == null || message == null) {
            return false;
        }

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // Locale.CHINA gives "zh", which createTextRecord stores as a 2-byte language code.
        String language = Locale.CHINA.getLanguage();

        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{
                createTextRecord(language, message),
        });

        return writeTag(tag, ndefMessage);
    }


    /**
     * NFC写入NDEF格式数据到NFC标签
     * 设置为空
     * 存储数据格式：
     * 类型：NdefFormatable
     * 标准：NDEF类型
     *
     * @param intent intent
     * @return 写入成功或者失败
     */
    public boolean writeNullNFC_NDEF(Intent intent) {
        // Replaces the tag's content with one TNF_EMPTY record, which has no type, id or payload.
        if (intent != null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{
                    new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null),
            });
            return writeTag(tag, ndefMessage);
        }
        return false;
    }

    /**
     * 查询该Tag卡 的 BlockCount数量
     *
     * @param intent intent
     * @return int
     */
    public int getBlockCount(Intent intent) {
        // Returns 0 only for a null intent; otherwise the count comes straight from the Mifare
        // Classic handle for the tag.
        int blockCount = 0;
        if (intent != null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // MifareClassic.get returns null for tags without that technology, so these four
            // getters are only meant for Mifare Classic tags.
            MifareClassic m1Card = MifareClassic.get(tag);
            blockCount = m1Card.getBlockCount();
        }
        return blockCount;
    }


    /**
     * 查询该Tag卡 的 SectorCount数量
     *
     * @param intent intent
     * @return int
     */
    public int getSectorCount(Intent intent) {
        // Sector count is read from the tag handle without connecting; clearBlock relies on it to
        // bound its loop.
        int sectorCount = 0;
        if (intent != null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            MifareClassic m1Card = MifareClassic.get(tag);
            sectorCount = m1Card.getSectorCount();
        }
        return sectorCount;
    }


    /**
     * 查询该Tag卡 的 大小
     *
     * @param intent intent
     * @return int
     */
    public int getSize(Intent intent) {
        // Size is the tag's total memory in bytes as reported by MifareClassic.
        int Size = 0;
        if (intent != null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            MifareClassic m1Card = MifareClassic.get(tag);
            Size = m1Card.getSize();
        }
        return Size;
    }


    /**
     * 查询该Tag卡 的 Type
     *
     * @param intent intent
     * @return int
     */
    public int getType(Intent intent) {
        // The result is one of the MifareClassic type constants, or 0 for a null intent.
        int Type = 0;
        if (intent != null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            MifareClassic m1Card = MifareClassic.get(tag);
            Type = m1Card.getType();
        }
        return Type;
    }


    /**
     * 写入的包名称Package,读取的手机根据该包名称查找已安装的app，
     * 如果存在则进入开启APP
     * 存储数据格式：
     * 类型：NdefFormatable
     * 标准：NDEF类型
     *
     * @param intent      intent
     * @param packageName 包名称（com.lornedex.nfcrw）
     * @return 写入成功或者失败
     */
    public boolean writeNFC_RunApp(Intent intent, String packageName) {
        // Writes an Android Application Record naming packageName, so a phone that reads the tag
        // can open that app.
        if (intent == null || packageName == null) {
            return false;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{
                NdefRecord.createApplicationRecord(packageName),
        });
        return writeTag(tag, ndefMessage);
    }


    /**
     * 写入Uri的数据
     * 存储数据格式：
     * 类型：NdefFormatable
     * 标准：NDEF类型
     *
     * @param intent  intent
     * @param message uri地址
     * @return 写入成功或者失败
     */
    public boolean writeNFC_Uri(Intent intent, String message) {
        // NdefRecord.createUri stores the URI as a Well Known URI record with a prefix code byte,
        // the form that readNFC_Uri and parseWellKnown decode.
        if (intent == null || message == null) {
            return false;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{
                NdefRecord.createUri(message),
        });

        return writeTag(tag, ndefMessage);
    }

    /**
     * Mifare Ultralight格式数据写入NFC标签
     * 存储数据格式：
     * 类型：MifareUltralight
     * 标准：MU
     *
     * @param intent  intent
     * @param message 存入的字符串--中文
     * @return true:写入成功
     */

    public boolean writeNFC_MU(Intent intent, String message) {
        // Only an exact match on the MifareUltralight class name in the tech list leads to
        // writeMUTag; any other tag is logged and refused.
        if (intent == null || message == null) {
            return false;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String[] techList = tag.getTechList();
        for (String tech : techList) {
            if (TextUtils.equals(tech, MifareUltralight.class.getName())) {
                return writeMUTag(tag, message);
            }
        }
        log("writeNFC_MU: 当前NFC标签不支持 MifareUltralight 数据格式");
        return false;
    }


    /**
     * 读取Mifare Ultralight格式的数据
     * 存储数据格式：
     * 类型：MifareUltralight
     * 标准：MU
     *
     * @param intent Intent
     * @return 读取的字符串--中文
     */
    public String readNFC_MU(Intent intent) {
        // Reads the user pages of a MifareUltralight tag and decodes them as GB2312, the charset
        // writeMUTag uses.
        if (intent == null) {
            return null;
        }

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        String[] techList = tag.getTechList();
        for (String tech : techList) {
            if (TextUtils.equals(MifareUltralight.class.getName(), tech)) {

                MifareUltralight mifareUltralight = MifareUltralight.get(tag);

                if (mifareUltralight != null) {
                    try {
                        StringBuilder stringBuilder = new StringBuilder();
                        mifareUltralight.connect();
                        // MifareUltralight 每页数据只有4个字节
                        for (int page = 4; page < 16; page += 4) {
                            // readPages returns four pages (16 bytes) at a time, so reading from
                            // pages 4, 8 and 12 collects all 48 bytes of pages 4 to 15.
                            byte[] pageBytes = mifareUltralight.readPages(page);
                            // All 48 bytes are decoded, so text written over fewer pages comes
                            // back followed by whatever the later pages hold.
                            stringBuilder.append(new String(pageBytes, Charset.forName("GB2312")));
                        }
                        log("readNFC_MU: " + stringBuilder.toString());
                        return stringBuilder.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The finally block still closes the connection after this return.
                        return null;
                    } finally {
                        try {
                            mifareUltralight.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        log("readNFC_MU: 当前NFC标签不支持 MifareUltralight 数据格式");
        return null;
    }

    /**
     * 读取Uri的数据
     * 存储数据格式：
     * 类型：NdefFormatable
     * 标准：NDEF类型
     *
     * @param intent intent
     * @return Uri
     */
    public Uri readNFC_Uri(Intent intent) {
        // Same checks as readNFC_NDEF, then the first record's TNF decides how the URI is rebuilt.
        if (intent == null) {
            return null;
        }
        //判断传过来的Intent是否是NFC行为
        if (!TextUtils.equals(intent.getAction(), NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            return null;
        }
        //获取已扫描到的NDEF消息
        Parcelable[] ndefMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        //判断NFC标签数据是否符合标准
        if (ndefMessages == null || ndefMessages.length <= 0) {
            return null;
        }
        //取出消息，一般只包含1个记录
        NdefMessage ndefMessage = (NdefMessage) ndefMessages[0];
        //获取记录
        NdefRecord[] records = ndefMessage.getRecords();
        //判断记录是否包含数据
        if (records != null && records.length > 0) {
            NdefRecord ndefRecord = records[0];
            //获取NdefRecord负载数据的格式，取其Type Name Format方式
            short tnf = ndefRecord.getTnf();
            // Well Known records hold a prefix code plus the rest of the URI; Absolute URI records
            // hold the whole URI as text.
            if (tnf == NdefRecord.TNF_WELL_KNOWN) {
                //Well Known标准方式
                return parseWellKnown(ndefRecord);
            } else if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
                //Absolute URI方式
                return parseAbsolute(ndefRecord);
            } else {
                // Any other TNF, such as a MIME or Text record, gives null.
                log("readNFC_Uri: Unknown TNF" + tnf);
            }
        }
        return null;
    }


    /**
     * 读取NFC卡内部数据
     */
    public String[][] readCard(Intent intent) throws IOException {
        // Reads every sector the default key opens and returns hex block strings indexed by
        // sector, then by block within the sector.
        MifareClassic mfc = MifareClassic.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        // Sized for a 1K card (16 sectors of 4 blocks) and grown below for larger cards; sectors
        // that fail authentication keep null cells.
        String[][] poster = new String[16][4];
        try {
            mfc.connect();
            //扇区个数
            int sectorCount = mfc.getSectorCount();
            if (sectorCount > poster.length) {
                // A 4K card has 40 sectors, so the outer array grows to 40 and the new rows start
                // as null, which the next check fills.
                poster = Arrays.copyOf(poster, sectorCount);
            }
            for (int j = 0; j < sectorCount; j++) {
                //块个数
                int blockCount = mfc.getBlockCountInSector(j);
                if (poster[j] == null || poster[j].length < blockCount) {
                    // A row is replaced only when too short: sector 32 of a 4K card has 16 blocks,
                    // so its row becomes String[16].
                    poster[j] = new String[Math.max(4, blockCount)];
                }
                //是否通过校验
                if (m1Auth(mfc, j)) {
                    //扇区首块
                    int blockNum = mfc.sectorToBlock(j);
                    Log.e("获取到信息", String.valueOf(j));
                    for (int k = 0; k < blockCount; k++) {
                        //转成16进制
                        String blockValue = bytesToHexString(mfc.readBlock(blockNum));
                        poster[j][k] = blockValue;
                        blockNum++;
                        Log.e("获取到信息", blockNum + "-" + blockValue);
                    }
                } else {
                    Log.e("readCard", "密码校验失败");
                }
            }
        } catch (IOException e) {
            // Any IOException from connect, authentication or reads is wrapped and rethrown after
            // the finally block closes the tag.
            throw new IOException(e);
        } finally {
            try {
                mfc.close();
            } catch (IOException e) {
                throw new IOException(e);
            }
        }
        return poster;
    }


    /**
     * 写入数据（块）
     * intent 卡片
     * blockIndex 块
     */
    public boolean writeBlock(Intent intent, int blockIndex, byte[] bytes) throws IOException {
        // Authenticates the sector that holds blockIndex, writes bytes to that absolute block, and
        // returns false only when neither default key is accepted.
        if (intent == null) {
            return false;
        }
        MifareClassic m1Card = MifareClassic.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        try {
            // Connect to the tag
            m1Card.connect();
            // Maps a block to its sector, e.g. block 9 is in sector 2 and block 128 in sector 32.
            if (m1Auth(m1Card, m1Card.blockToSector(blockIndex))) {
                m1Card.writeBlock(blockIndex, bytes);
                Log.e("writeBlock", "写入成功");
            } else {
                Log.e("密码是", "没有找到密码");
                // Returning here still runs the finally block, so the tag is closed.
                return false;
            }

        } catch (IOException e) {
            throw new IOException(e);
        } finally {
            try {
                m1Card.close();
            } catch (IOException e) {
                throw new IOException(e);
            }
        }
        return true;
    }


    /**
     * 写入数据（扇区）
     */
    public boolean writeBlockBySb(Intent intent, int blockNum, int blockIndex, byte[] bytes) throws IOException {
        // blockNum is passed to m1Auth as a sector number, while blockIndex is the absolute block
        // that gets written; the caller must keep the two consistent.
        if (intent == null) {
            return false;
        }
        MifareClassic m1Card = MifareClassic.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        try {
            // Connect to the tag
            m1Card.connect();
            if (m1Auth(m1Card, blockNum)) {
                m1Card.writeBlock(blockIndex, bytes);
                Log.e("writeBlock", "写入成功");
            } else {
                Log.e("密码是", "没有找到密码");
                return false;
            }

        } catch (IOException e) {
            throw new IOException(e);
        } finally {
            try {
                m1Card.close();
            } catch (IOException e) {
                throw new IOException(e);
            }
        }
        return true;
    }


    /**
     * Returns true whenever no IOException occurs, even if every authentication failed.
     */
    public boolean clearBlock(Intent intent) throws IOException {
        if (intent == null) {
            return false;
        }
        // The sector count is taken before connecting, through a separate MifareClassic handle for
        // the same tag.
        int sectorCount = getSectorCount(intent);
        MifareClassic m1Card = MifareClassic.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        // One block image of zeros, reused for every write in the loop below.
        byte[] bytes = StringUtil.hexStr2Bytes("00000000000000000000000000000000");
        try {
            // Connect to the tag
            m1Card.connect();
            // Clears every block of each sector but its last, the sector trailer holding the keys
            // and access bits, which is never written: blocks 20 to 22 in sector 5, and 128 to 142
            // in a 4K card's sector 32. A failed authentication is only logged and the loop goes
            // on, so this still returns true.
            for (int i = 0; i < sectorCount; i++) {
                // 扇区0的块0为厂商块，不清除
                if (i != 0) {
                    // Each write has its own authentication attempt, so a failed one skips only
                    // that block and is logged.
                    if (m1Auth(m1Card, i)) {
                        m1Card.writeBlock(0 + m1Card.sectorToBlock(i), bytes);
                        Log.e("writeBlock", "写入成功");
                    } else {
                        Log.e("密码是", "没有找到密码");
                    }
                }
                if (m1Auth(m1Card, i)) {
                    m1Card.writeBlock(1 + m1Card.sectorToBlock(i), bytes);
                    Log.e("writeBlock", "写入成功");
                } else {
                    Log.e("密码是", "没有找到密码");
                }
                if (m1Auth(m1Card, i)) {
                    m1Card.writeBlock(2 + m1Card.sectorToBlock(i), bytes);
                    Log.e("writeBlock", "写入成功");
                } else {
                    Log.e("密码是", "没有找到密码");
                }
                // Sectors 32 to 39 of a 4K card hold 16 blocks, so blocks 3 to 14 are data too.
                for (int b = 3; b < m1Card.getBlockCountInSector(i) - 1; b++) {
                    if (m1Auth(m1Card, i)) {
                        m1Card.writeBlock(b + m1Card.sectorToBlock(i), bytes);
                        Log.e("writeBlock", "写入成功");
                    } else {
                        Log.e("密码是", "没有找到密码");
                    }
                }
            }

        } catch (IOException e) {
            throw new IOException(e);
        } finally {
            try {
                m1Card.close();
            } catch (IOException e) {
                throw new IOException(e);
            }
        }
        return true;
    }

    /*
     * 验证密码
     */
    public static boolean m1Auth(MifareClassic m1Card, int sectorNum) throws IOException {
        // Key A is tried first and key B only if A is refused; both use the platform's
        // MifareClassic.KEY_DEFAULT, so sectors with other keys always fail here.
        if (m1Card.authenticateSectorWithKeyA(sectorNum, MifareClassic.KEY_DEFAULT)) // 验证密码
            return true;
        else if (m1Card.authenticateSectorWithKeyB(sectorNum, MifareClassic.KEY_DEFAULT)) // 验证密码
            return true;
        else
            return false;
    }





    /*----------------------------------------private 方法-------------------------------------------*/


    /**
     * 解析Well Known标准方式的数据
     *
     * @param record NdefRecord
     * @return Uri
     */
    private Uri parseWellKnown(NdefRecord record) {
        //获取NdefRecord负载数据，首字节为URI前缀标识（
        // http://www.
        // https://www.
        // http://
        // https://）
        if (!Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
            //不是URI
            return null;
        }
        // A URI record needs at least the prefix code byte; an empty payload gives null.
        byte[] payload = record.getPayload();
        if (payload == null || payload.length == 0) {
            return null;
        }

        // The first payload byte is looked up in UriPrefix.URI_PREFIX_MAP; a code missing from the
        // map gives null rather than a URI without prefix.
        String uriPrefix = UriPrefix.URI_PREFIX_MAP.get(payload[0]);
        if (uriPrefix == null) {
            log("parseWellKnown: Unknown URI prefix " + payload[0]);
            return null;
        }
        byte[] uriPrefixBytes = uriPrefix.getBytes(Charset.forName("UTF-8"));

        // Prefix bytes plus the payload minus its code byte: an 8-byte prefix and a 12-byte
        // payload give 8 + 12 - 1 = 19 bytes.
        byte[] fullUri = new byte[uriPrefixBytes.length + payload.length - 1];
        System.arraycopy(uriPrefixBytes, 0, fullUri, 0, uriPrefixBytes.length);
        System.arraycopy(payload, 1, fullUri, uriPrefixBytes.length, payload.length - 1);

        Uri uri = Uri.parse(new String(fullUri, Charset.forName("UTF-8")));

        log("parseWellKnown: Uri = " + uri);

        return uri;
    }

    /**
     * 解析Absolute URI方式的数据
     *
     * @param record NdefRecord
     * @return Uri
     */
    private Uri parseAbsolute(NdefRecord record) {
        byte[] bytes = record.getPayload();
        // The whole payload is the URI text; no prefix code is stripped here.
        Uri uri = Uri.parse(new String(bytes, Charset.forName("UTF-8")));
        log("parseAbsolute: Uri = " + uri);
        return uri;
    }

    /**
     * 操作{@link MifareUltralight}格式标签的数据写入
     *
     * @param tag     NFC标签
     * @param message 待写入的数据
     */
    private boolean writeMUTag(Tag tag, String message) {
        // Writes the message from page 4 on, four GB2312 bytes per page, and fails unless the byte
        // length fits whole pages.
        if (tag == null || message == null) {
            log("writeMUTag: 数据写入失败");
            return false;
        }
        MifareUltralight mifareUltralight = MifareUltralight.get(tag);
        if (mifareUltralight != null) {
            byte[] bytes = message.getBytes(Charset.forName("GB2312"));
            int length = bytes.length;
            // No padding is added: two Chinese characters are 4 GB2312 bytes and pass, while "abc"
            // is 3 bytes and is rejected.
            if (length % 4 != 0) {
                log("writeMUTag: 数据字节长度必须为4的倍数");
                return false;
            }
            int page = length / 4;
            //MifareUltralight 总共16页 0-15
            // 0-3为系统保留区域
            // 4-15 为用户使用区域
            if (page <= 0 || page > (16 - 4)) {
                log("writeMUTag: 数据写入失败");
                return false;
            }
            try {
                mifareUltralight.connect();
                for (int i = 0; i < page; i++) {
                    byte[] temp = new byte[4];
                    System.arraycopy(bytes, i * 4, temp, 0, 4);
                    // User data starts at page 4, so chunk i lands on page 4 + i, e.g. 8 bytes
                    // fill pages 4 and 5.
                    int pageIndex = 4 + i;
                    mifareUltralight.writePage(pageIndex, temp);
                    log("writeMUTag: page = " + pageIndex + ", 数据写入成功--> ");
                }
                // The finally block closes the connection before this value is returned; an
                // IOException instead falls through to the false below.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    mifareUltralight.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        log("writeMUTag: 数据写入失败");
        return false;
    }

    /**
     * 操作写入任意类型标签的数据
     *
     * @param tag         NFC标签
     * @param ndefMessage 待写入的数据
     */
    private boolean writeTag(Tag tag, NdefMessage ndefMessage) {
        // Chooses by the tag's state: a tag that already exposes Ndef is written directly,
        // otherwise it is formatted with the message.
        if (tag == null || ndefMessage == null) {
            return false;
        }
        //获取该Tag卡接口
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            return writeNoNdefMessage(tag, ndefMessage);
        } else {
            return writeNdefMessage(ndef, ndefMessage);
        }
    }

    /**
     * 操作对NFC标签为空的数据写入
     *
     * @param tag NFC标签
     */
    public boolean writeNoNdefMessage(Tag tag, NdefMessage ndefMessage) {
        // format writes the message while formatting, so a blank NdefFormatable tag receives its
        // data in one step; tags with neither technology give false.
        NdefFormatable ndefFormatable = NdefFormatable.get(tag);
        if (ndefFormatable != null) {
            try {
                ndefFormatable.connect();
                ndefFormatable.format(ndefMessage);
                log("writeNoNdefMessage: 数据写入成功--> " + ndefMessage);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            } finally {
                try {
                    ndefFormatable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 操作对NFC标签为空的数据写入
     *
     * @param intent intent
     */
    public boolean noNdefMessage(Intent intent) throws IOException, FormatException {
        // Overwrites an NDEF tag with one TNF_UNKNOWN record of zero bytes sized from the tag's
        // capacity; IO and format errors reach the caller.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Ndef ndef = Ndef.get(tag);
        Log.d("noNdeMessage", String.valueOf(ndef.getMaxSize()));
        // Payload length is getMaxSize minus 50, floored at 0: a maxSize of 137 gives an 87-byte
        // payload.
        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{
                new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, new byte[Math.max(0, ndef.getMaxSize() - 50)]),
        });
        ndef.connect();
        try {
            ndef.writeNdefMessage(ndefMessage);
        } finally {
            ndef.close();
        }
        return true;
    }


    /**
     * 操作写入{@link Ndef}格式的数据写入
     *
     * @param ndef    Ndef
     * @param message 待写入的数据
     */
    private boolean writeNdefMessage(Ndef ndef, NdefMessage message) {
        // Read-only tags and messages that do not fit give false without connecting.
        if (ndef.isWritable()) {
            //判断待写入的数据长度是否超出
            int length = message.toByteArray().length;
            // The serialized message must be strictly smaller than the capacity, so a 20-byte
            // message on a 20-byte tag is refused.
            if (ndef.getMaxSize() > length) {
                try {
                    ndef.connect();
                    ndef.writeNdefMessage(message);
                    log("writeNdefMessage: 数据写入成功--> ");
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FormatException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        ndef.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }


    /**
     * 创建一条记录
     * 1.标签行为标识，表明这是一条什么样的记录。
     * 2.数据类型，当标签行为ID为Well Known Type是需要用数据类型描述具体类型。
     * 3.数据长度，表明后面跟的数据长度。
     * 4.数据描述，当标签行为ID为MIME Media Type是需要用这里来描述数据的MIME类型。
     * 5.数据ID，这个设置需要和第1点Record标签行为ID一起使用。可以选填。
     * 6.数据体，这里是真正的数据。
     *
     * @param languageCode 语言类型
     * @param text         文本数据
     * @return ralative NdefRecord
     */
    private NdefRecord createTextRecord(String languageCode, String text) {
        // Builds the Text record payload: one status byte, the ASCII language code, then the UTF-8
        // text.
        Objects.requireNonNull(text, "text is null");
        byte[] languageBytes;
        byte[] textBytes = text.getBytes(Charset.forName("UTF-8"));
        // A null or empty code falls back to the default locale's language.
        if (languageCode != null && !languageCode.isEmpty()) {
            languageBytes = languageCode.getBytes(Charset.forName("US-ASCII"));
        } else {
            Locale locale = Locale.getDefault();
            languageBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
        }
        // Only six status bits hold the code length, so a code of 64 bytes or more is rejected.
        if (languageBytes.length >= 1 << 6) {
            throw new IllegalArgumentException("language code is too long, must "
                    + "be <64 bytes.");
        }
        ByteBuffer buffer = ByteBuffer.allocate(1 + languageBytes.length + textBytes.length);
        // Bit 7 stays clear to mark UTF-8: for "zh" the status byte is 0x02 and "你好" adds 6 UTF-8
        // bytes, giving a 9-byte payload.
        int status = languageBytes.length & 0x3F;
        status |= 0;
        buffer.put((byte) status);
        buffer.put(languageBytes);
        buffer.put(textBytes);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, buffer
                .array());
    }

    private void log(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }


    /**
     * bytes转成16进制
     *
     * @param bytes bytes
     * @return String
     */
    private String bytesToHexString(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, with a leading zero when needed: 0x0A gives
        // "0A", -1 gives "FF".
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        String sTemp;
        for (byte aByte : bytes) {
            sTemp = Integer.toHexString(0xFF & aByte);
            if (sTemp.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(sTemp.toUpperCase());
        }
        return stringBuilder.toString();
    }

    /**
     * 读取数据
     *
     * @param record NdefRecord
     * @return 数据
     */
    private String parseTextRecord(NdefRecord record) {
        /*
         * NDEF Text Type
         * 描述：NDEF Text Type的数据存放在NfcRecord的payload中。NfcRecord的type为TNF_WELL_KNOWN，type为RTD_TEXT。payload
         * byte[]第一个byte用来描述文本使用的编码格式和语言类型，其中第7位描述协议的状态
         * （0 UTF-8编码，1 UTF-16编码），第6位当前reserve不用，第1至6位描述语言类型，第2至n位用来存放ISO/IANA标准语言码
         * ，第2至n+1位用来存放文本数据。
         */
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(),
                NdefRecord.RTD_TEXT)) {
            try {
                byte[] payload = record.getPayload();
                if (payload == null || payload.length == 0) {
                    log("parseTextRecord: 数据解析失败");
                    return null;
                }
                /*
                 * payload[0]
                 * contains the "Status Byte Encodings" field, per the NFC Forum
                 * "Text Record Type Definition" section 3.2.1.
                 * bit7 is the Text Encoding Field.if (Bit_7 == 0): The text is
                 * encoded in UTF-8 if (Bit_7 == 1): The text is encoded in
                 * UTF16 Bit_6 is reserved for future use and must be set to
                 * zero. Bits 5 to 0 are the length of the IANA language code.
                 */
                String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
                // Octal 0200 is bit 7 (0x80) and 0077 the low six bits (0x3F): a status of 0x02
                // means UTF-8 with a 2-byte language code, so text starts at index 3.
                int languageCodeLength = payload[0] & 0077;
                // A language length pointing past the payload gives null instead of an
                // out-of-range read.
                if (languageCodeLength + 1 > payload.length) {
                    log("parseTextRecord: 数据解析失败");
                    return null;
                }
                // The language code is skipped, not returned; only the text after it is decoded.
                String text = new String(payload, languageCodeLength + 1, payload.length
                        - languageCodeLength - 1, textEncoding);
                log("parseTextRecord: " + text);
                return text;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                log("parseTextRecord: 数据解析失败");
            }
        } else {
            log("parseTextRecord: NFC卡数据类型不正确");
        }
        return null;
    }


    /**
     * 振动一段时间
     */
    public static void vibrate(Context context) {
        // Pattern {0, 100, 50, 100} starts at once, vibrates 100 ms, pauses 50 ms, vibrates 100 ms
        // again; -1 means it plays once.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            long[] pattern = {0, 100, 50, 100};
            vibrator.vibrate(pattern, -1);
        }
    }


    /**
     * 初始一些NFC的配置
     *
     * @param context Context
     */
    private void init(Context context) {

        // Null on devices without NFC; the support checks and dispatch methods test for that.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);

        //配置PendingIntent
        mPendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);

        //1.NDEF_DISCOVERED
        mIntentFilter = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                //2.TECH_DISCOVERED
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                //3.TAG_DISCOVERED
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        };
        // 支持的技术列表
        mTechList = new String[][]{{IsoDep.class.getName()},
                {NfcA.class.getName()},
                {NfcB.class.getName()},
                {NfcF.class.getName()},
                {NfcV.class.getName()},
                {Ndef.class.getName()},
                {NdefFormatable.class.getName()},
                {MifareClassic.class.getName()},
                {MifareUltralight.class.getName()}
        };

    }


}
