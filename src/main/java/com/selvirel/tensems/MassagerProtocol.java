package com.selvirel.tensems;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * All protocol state is static, so every caller and instance shares one device state; the
 * constructor adds nothing.
 */
public class MassagerProtocol {
    /**
     * The defaults are not final. Changing one affects later resets in setConnected(false), but
     * not fields already initialised from it.
     */
    public static int defaultLevel = 30;
    public static int defaultMode = 1;
    public static int defaultTimer = 0;
    public static int defaultPower = 0;
    public static int defaultDuration = 0;
    public static int defaultFrequency = 0;
    public static int defaultWave = 0;

    private static boolean connected = false;
    private static int elapsed = 0;
    private static int level = defaultLevel;
    /**
     * pendingLevel survives setConnected(false), unlike level, which is reset to defaultLevel.
     */
    private static int pendingLevel = defaultLevel;
    private static int mode = defaultMode;
    private static int timer = defaultTimer;
    private static int power = defaultPower;
    private static int duration = defaultDuration;
    private static int frequency = defaultFrequency;
    private static int wave = defaultWave;
    private static boolean silent = false;
    private static boolean paired = false;
    private static boolean sending = false;

    public MassagerProtocol() {
        super();
    }

    public static void setPendingLevel(int inLevel) {
        pendingLevel = inLevel;
    }

    public static void setSending(boolean isSending) {
        sending = isSending;
    }

    public static boolean isSending() {
        return sending;
    }

    /**
     * Accepts only 4-byte frames whose last byte equals the low 8 bits of the sum of the first
     * three, e.g. {3, 0, 100, 103}. A null array throws NullPointerException.
     */
    public static boolean isValidPacket(byte[] dataPacket) {
        boolean validPacketFlag = false;
        if (dataPacket.length == 4) {
            // Signed bytes are summed as an int, and % 256 keeps the sign. The byte cast still
            // yields the same low 8 bits, so frames with negative bytes compare the same way as
            // the builders compute them.
            byte sum = (byte) ((dataPacket[0] + dataPacket[1] + dataPacket[2]) % 256);
            if (sum == dataPacket[3])
                validPacketFlag = true;
        }
        return validPacketFlag;
    }

    public static void setElapsed(int inElapsed) {
        elapsed = inElapsed;
    }

    public static void setPaired(boolean isPaired) {
        paired = isPaired;
    }

    public static boolean isPaired() {
        return paired;
    }

    public static void setLevel(int inLevel) {
        level = inLevel;
    }

    /**
     * Only a disconnect clears the working state; connecting keeps whatever values are set.
     * pendingLevel, silent, paired and sending are not touched here.
     */
    public static void setConnected(boolean isConnected) {
        if (isConnected == false) {
            //清除工作状态
            elapsed = 0;
            level = defaultLevel;
            mode = defaultMode;
            timer = defaultTimer;
            power = defaultPower;
            duration = defaultDuration;
            frequency = defaultFrequency;
            wave = defaultWave;
        }
        connected = isConnected;

    }

    public static boolean isConnected() {
        return connected;
    }

    public static int getPendingLevel() {
        return pendingLevel;
    }

    public static void setMode(int inMode) {
        mode = inMode;
    }

    public static void setSilent(boolean isSilent) {
        silent = isSilent;
    }

    public static int getElapsed() {
        return elapsed;
    }

    public static void setTimer(int inTimer) {
        timer = inTimer;
    }

    public static int getLevel() {
        return level;
    }

    public static void setPower(int inPower) {
        power = inPower;
    }

    public static int getMode() {
        return mode;
    }

    public static void setDuration(int inDuration) {
        duration = inDuration;
    }

    public static int getTimer() {
        return timer;
    }

    public static void setFrequency(int inFrequency) {
        frequency = inFrequency;
    }

    public static int getPower() {
        return power;
    }

    public static void setWave(int inWave) {
        wave = inWave;
    }

    public static int getDuration() {
        return duration;
    }

    /**
     * Packs a mode into two big-endian bytes. The top 4 bits hold a sequence number and the low 12
     * bits the mode value itself. Example: 30 gives index 3, 0x301E, bytes {0x30, 0x1E}; 540 gives
     * 0x921C.
     */
    public static byte[] encodeMode(int mode) {
        byte[] bytes = new byte[2];
        int index = 1;
        switch (mode) {
            case 10:
                index = 1;
                break;
            case 20:
                index = 2;
                break;
            case 30:
                index = 3;
                break;
            case 40:
                index = 4;
                break;
            case 50:
                index = 5;
                break;
            case 60:
                index = 6;
                break;
            case 90:
                index = 7;
                break;
            case 120:
                index = 8;
                break;
            case 540:
                index = 9;
                break;
            // Unlisted values keep index 1, so 15 encodes as 0x100F. Values above 0xFFF lose their
            // high bits.
            default:
                break;
        }

        //高4位为序号，低12位为原值
        int level = (index << 12) | (mode & 0xFFF);
        bytes[0] = (byte) ((level & 0xFF00) >> 8);
        bytes[1] = (byte) (level & 0x00FF);
        return bytes;
    }

    public static int getFrequency() {
        return frequency;
    }

    /**
     * Every builder makes a 4-byte frame: opcode, two parameter bytes with the high byte 0, then a
     * checksum that isValidPacket accepts. Here the level is clamped to 0..100, so 100 gives
     * {0x03, 0x00, 0x64, 0x67}.
     */
    public static byte[] buildLevelCommand(int level) {
        if (level < 0)
            level = 0;
        if (level > 100)
            level = 100;
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {3};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, (byte) level};
        for (int i = 0; i < byteArray28.length; i++)
            bytes.add(byteArray28[i]);

        //计算校验字节
        byte sum = 0;
        // The byte cast wraps the running sum, so the checksum is the sum of the first three bytes
        // mod 256. The later % 256 does not change a value already in byte range.
        for (int i = 0; i < bytes.size(); i++) {
            sum = (byte) (sum + bytes.get(i));
        }

        byte[] byteArray3 = {(byte) (sum % 256)};
        for (int i = 0; i < byteArray3.length; i++) {
            bytes.add(byteArray3[i]);
        }

        byte[] bytesArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bytesArray[i] = bytes.get(i);
        }
        // Each built frame is logged as hex under the tag "Massager".
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }

    public static int getWave() {
        return wave;
    }

    /**
     * Mode frames use opcode 5 followed by the encodeMode bytes, so 30 gives {0x05, 0x30, 0x1E,
     * 0x53}. The mode is not clamped.
     */
    public static byte[] buildModeCommand(int mode) {
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {5};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = encodeMode(mode);
        for (int i = 0; i < byteArray28.length; i++)
            bytes.add(byteArray28[i]);

        //计算校验字节
        byte sum = 0;
        for (int i = 0; i < bytes.size(); i++) {
            sum = (byte) (sum + bytes.get(i));
        }

        byte[] byteArray3 = {(byte) (sum % 256)};
        for (int i = 0; i < byteArray3.length; i++) {
            bytes.add(byteArray3[i]);
        }

        byte[] bytesArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bytesArray[i] = bytes.get(i);
        }
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }

    /**
     * Fixed frame {0x01, 0x00, 0x03, 0x04}. Opcode 1 is shared with buildConfigCommand and
     * buildResetCommand, which differ only in the parameter byte.
     */
    public static byte[] buildInitCommand() {

        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {0x01};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, 3};
        for (int i = 0; i < byteArray28.length; i++)
            bytes.add(byteArray28[i]);

        //计算校验字节
        byte sum = 0;
        for (int i = 0; i < bytes.size(); i++) {
            sum = (byte) (sum + bytes.get(i));
        }

        byte[] byteArray3 = {(byte) (sum % 256)};
        for (int i = 0; i < byteArray3.length; i++) {
            bytes.add(byteArray3[i]);
        }

        byte[] bytesArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bytesArray[i] = bytes.get(i);
        }
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }

    /**
     * Minutes are clamped to 1..9, so 0 or a negative value still sends 1.
     */
    public static byte[] buildTimerCommand(int minutes) {
        if (minutes < 1)
            minutes = 1;
        if (minutes > 9)
            minutes = 9;
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {6};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, (byte) minutes};
        for (int i = 0; i < byteArray28.length; i++)
            bytes.add(byteArray28[i]);

        //计算校验字节
        byte sum = 0;
        for (int i = 0; i < bytes.size(); i++) {
            sum = (byte) (sum + bytes.get(i));
        }

        byte[] byteArray3 = {(byte) (sum % 256)};
        for (int i = 0; i < byteArray3.length; i++) {
            bytes.add(byteArray3[i]);
        }

        byte[] bytesArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bytesArray[i] = bytes.get(i);
        }
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }

    /**
     * Fixed frame {0x01, 0x00, 0x06, 0x07}.
     */
    public static byte[] buildConfigCommand() {

        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {0x01};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, 6};
        for (int i = 0; i < byteArray28.length; i++)
            bytes.add(byteArray28[i]);

        //计算校验字节
        byte sum = 0;
        for (int i = 0; i < bytes.size(); i++) {
            sum = (byte) (sum + bytes.get(i));
        }

        byte[] byteArray3 = {(byte) (sum % 256)};
        for (int i = 0; i < byteArray3.length; i++) {
            bytes.add(byteArray3[i]);
        }

        byte[] bytesArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bytesArray[i] = bytes.get(i);
        }
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }

    /**
     * Clamped to 0..10 and sent as level + 1, so the wire value runs 1..11; 10 gives {0x08, 0x00,
     * 0x0B, 0x13}.
     */
    public static byte[] buildFrequencyCommand(int level) {
        if (level < 0)
            level = 0;
        if (level > 10)
            level = 10;
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {8};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, (byte) (level + 1)};
        for (int i = 0; i < byteArray28.length; i++)
            bytes.add(byteArray28[i]);

        //计算校验字节
        byte sum = 0;
        for (int i = 0; i < bytes.size(); i++) {
            sum = (byte) (sum + bytes.get(i));
        }

        byte[] byteArray3 = {(byte) (sum % 256)};
        for (int i = 0; i < byteArray3.length; i++) {
            bytes.add(byteArray3[i]);
        }

        byte[] bytesArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bytesArray[i] = bytes.get(i);
        }
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }

    /**
     * Fixed frame {0x01, 0x00, 0x09, 0x0A}.
     */
    public static byte[] buildResetCommand() {
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {0x01};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, 9};
        for (int i = 0; i < byteArray28.length; i++)
            bytes.add(byteArray28[i]);

        //计算校验字节
        byte sum = 0;
        for (int i = 0; i < bytes.size(); i++) {
            sum = (byte) (sum + bytes.get(i));
        }

        byte[] byteArray3 = {(byte) (sum % 256)};
        for (int i = 0; i < byteArray3.length; i++) {
            bytes.add(byteArray3[i]);
        }

        byte[] bytesArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bytesArray[i] = bytes.get(i);
        }
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }

    /**
     * Clamped to 0..100 and sent as level + 1 (1..101), so the parameter byte is never 0.
     */
    public static byte[] buildWaveCommand(int level) {
        if (level < 0)
            level = 0;
        if (level > 100)
            level = 100;
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {9};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, (byte) (level + 1)};
        for (int i = 0; i < byteArray28.length; i++)
            bytes.add(byteArray28[i]);

        //计算校验字节
        byte sum = 0;
        for (int i = 0; i < bytes.size(); i++) {
            sum = (byte) (sum + bytes.get(i));
        }

        byte[] byteArray3 = {(byte) (sum % 256)};
        for (int i = 0; i < byteArray3.length; i++) {
            bytes.add(byteArray3[i]);
        }

        byte[] bytesArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bytesArray[i] = bytes.get(i);
        }
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }

    /**
     * Clamped to 0..60 seconds and sent as seconds + 1, so 60 gives {0x0A, 0x00, 0x3D, 0x47}.
     */
    public static byte[] buildDurationCommand(int seconds) {
        if (seconds < 0)
            seconds = 0;
        if (seconds > 60)
            seconds = 60;
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {10};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, (byte) (seconds + 1)};
        for (int i = 0; i < byteArray28.length; i++)
            bytes.add(byteArray28[i]);

        //计算校验字节
        byte sum = 0;
        for (int i = 0; i < bytes.size(); i++) {
            sum = (byte) (sum + bytes.get(i));
        }

        byte[] byteArray3 = {(byte) (sum % 256)};
        for (int i = 0; i < byteArray3.length; i++) {
            bytes.add(byteArray3[i]);
        }

        byte[] bytesArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bytesArray[i] = bytes.get(i);
        }
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }


    /**
     * Unlike frequency, wave and duration, the value is sent as is, clamped to 0..60, so 60 gives
     * {0x0E, 0x00, 0x3C, 0x4A}.
     */
    public static byte[] buildPowerCommand(int level) {
        if (level < 0)
            level = 0;
        if (level > 60)
            level = 60;
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {0x0E};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray24 = {0, (byte) level};
        for (int i = 0; i < byteArray24.length; i++)
            bytes.add(byteArray24[i]);

        //计算校验字节
        byte sum = 0;
        for (int i = 0; i < bytes.size(); i++) {
            sum = (byte) (sum + bytes.get(i));
        }

        byte[] byteArray3 = {(byte) (sum % 256)};
        for (int i = 0; i < byteArray3.length; i++) {
            bytes.add(byteArray3[i]);
        }

        byte[] bytesArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bytesArray[i] = bytes.get(i);
        }
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }

}
