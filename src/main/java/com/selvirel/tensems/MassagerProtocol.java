/*
 * Keeps one shared copy of a massager's working state in static fields and builds the 4-byte
 * command frames sent to it. Each builder clamps or encodes its argument into two parameter bytes
 * after an opcode, then appends the low 8 bits of the byte sum, which is the same check
 * isValidPacket applies to incoming packets. Building a frame never changes the stored mode,
 * intensity or time, so callers must update those through the setters themselves. A disconnect
 * resets most working fields from the public default fields.
 */
package com.selvirel.tensems;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MassagerProtocol {
    /**
     * The defaults are public and can be reassigned; the working fields below copy them once when
     * the class loads, and again only in setConnected(false), so a changed default takes effect at
     * the next disconnect.
     */
    public static int defaultTime = 30;
    public static int defaultMode = 1;
    public static int defaultIntensity = 0;
    public static int defaultPulseWidth = 0;
    public static int defaultFrequency = 0;
    public static int defaultContinuous = 0;
    public static int defaultInterval = 0;

    private static boolean connected = false;
    /**
     * status is only ever set from outside or cleared to 0 on disconnect; nothing here derives it
     * from a packet.
     */
    private static int status = 0;
    /**
     * Like the fields after it, time starts from the default as it stood when the class was
     * loaded.
     */
    private static int time = defaultTime;
    /**
     * pendingTime survives setConnected(false), unlike time, which is reset to defaultTime.
     */
    private static int pendingTime = defaultTime;
    private static int mode = defaultMode;
    private static int intensity = defaultIntensity;
    private static int pulseWidth = defaultPulseWidth;
    private static int frequency = defaultFrequency;
    private static int continuous = defaultContinuous;
    private static int interval = defaultInterval;
    private static boolean loadOn = false;
    private static boolean timedOut = false;
    private static boolean highIntensityAllowed = false;

    /**
     * Every member is static, so an instance carries no state of its own and all callers read and
     * write the same fields.
     */
    public MassagerProtocol() {
        super();
    }

    public static void setPendingTime(int inTime) {
        pendingTime = inTime;
    }

    public static void setHighIntensityAllowed(boolean isHighIntensityAllowed) {
        highIntensityAllowed = isHighIntensityAllowed;
    }

    public static boolean isHighIntensityAllowed() {
        return highIntensityAllowed;
    }

    public static boolean isValidPacket(byte[] dataPacket) {
        boolean validPacketFlag = false;
        if (dataPacket.length == 4) {
            // The three bytes are summed as signed ints; % 256 and the byte cast keep the same low
            // 8 bits as the builders' wrapping byte sum. Example: {0x05, 0x92, 0x1C} gives 5 - 110
            // + 28 = -77, which as a byte is 0xB3, the checksum buildTimeCommand(540) writes.
            byte sum = (byte) ((dataPacket[0] + dataPacket[1] + dataPacket[2]) % 256);
            if (sum == dataPacket[3])
                validPacketFlag = true;
        }
        return validPacketFlag;
    }

    public static void setStatus(int inStatus) {
        status = inStatus;
    }

    public static void setTimedOut(boolean isTimedOut) {
        timedOut = isTimedOut;
    }

    public static boolean isTimedOut() {
        return timedOut;
    }

    public static void setTime(int inTime) {
        time = inTime;
    }

    /**
     * Only a disconnect clears the working state; connecting keeps whatever values are set.
     * pendingTime, loadOn, timedOut and highIntensityAllowed are not touched here.
     */
    public static void setConnected(boolean isConnected) {
        if (isConnected == false) {
            //清除工作状态
            status = 0;
            time = defaultTime;
            mode = defaultMode;
            intensity = defaultIntensity;
            pulseWidth = defaultPulseWidth;
            frequency = defaultFrequency;
            continuous = defaultContinuous;
            interval = defaultInterval;
        }
        connected = isConnected;

    }

    public static boolean isConnected() {
        return connected;
    }

    public static int getPendingTime() {
        return pendingTime;
    }

    /**
     * Setters store values as given, with no clamping: a mode of 0 or 12 is kept here even though
     * buildModeCommand would send 1 or 9 for it.
     */
    public static void setMode(int inMode) {
        mode = inMode;
    }

    public static void setLoadOn(boolean isLoadOn) {
        loadOn = isLoadOn;
    }

    public static int getStatus() {
        return status;
    }

    /**
     * buildIntensityCommand clamps its own argument, not this field, so an out-of-range value
     * stored here stays out of range.
     */
    public static void setIntensity(int inIntensity) {
        intensity = inIntensity;
    }

    public static int getTime() {
        return time;
    }

    public static void setPulseWidth(int inPulseWidth) {
        pulseWidth = inPulseWidth;
    }

    public static int getMode() {
        return mode;
    }

    public static void setFrequency(int inFrequency) {
        frequency = inFrequency;
    }

    public static int getIntensity() {
        return intensity;
    }

    public static void setContinuous(int inContinuous) {
        continuous = inContinuous;
    }

    public static int getPulseWidth() {
        return pulseWidth;
    }

    public static void setInterval(int inInterval) {
        interval = inInterval;
    }

    public static int getFrequency() {
        return frequency;
    }

    /**
     * Packs a time in minutes into two big-endian bytes. The top 4 bits hold a sequence number and
     * the low 12 bits the minutes themselves. Example: 30 gives index 3, 0x301E, bytes {0x30, 0x1E}; 540 gives
     * 0x921C.
     */
    public static byte[] encodeTime(int minutes) {
        byte[] bytes = new byte[2];
        // index starts at 1, so 10 and every minutes value not listed in the switch share sequence
        // number 1; 45 gives 0x102D.
        int index = 1;
        switch (minutes) {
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
            default:
                break;
        }

        //高4位为序号，低12位为原值
        int value = (index << 12) | (minutes & 0xFFF);
        // For 540 the high byte is 0x92, which reads as -110 in a Java byte; the cast keeps the
        // bit pattern, which is all the frame needs.
        bytes[0] = (byte) ((value & 0xFF00) >> 8);
        bytes[1] = (byte) (value & 0x00FF);
        return bytes;
    }

    public static int getContinuous() {
        return continuous;
    }

    /**
     * Every builder makes a 4-byte frame: opcode, two parameter bytes with the high byte 0, then a
     * checksum that isValidPacket accepts. Here the intensity is clamped to 0..100, so 100 gives
     * {0x03, 0x00, 0x64, 0x67}.
     */
    public static byte[] buildIntensityCommand(int intensity) {
        // The clamp works on the local argument, so the stored intensity field is left unchanged.
        if (intensity < 0)
            intensity = 0;
        if (intensity > 100)
            intensity = 100;
        // Assembly is the same in every builder: opcode, two parameter bytes, checksum, then a
        // copy of the list into a new byte array.
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {3};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, (byte) intensity};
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
        // Every builder logs its finished frame at info level under the tag Massager before
        // returning it.
        Log.i("Massager", BleUtils.toHexString(bytesArray));
        return bytesArray;
    }

    public static int getInterval() {
        return interval;
    }

    /**
     * Time frames use opcode 5 followed by the encodeTime bytes, so 30 gives {0x05, 0x30, 0x1E,
     * 0x53}. The time is not clamped.
     */
    public static byte[] buildTimeCommand(int minutes) {
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {5};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = encodeTime(minutes);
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
     * Fixed frame {0x01, 0x00, 0x03, 0x04}. Opcode 1 is shared with buildPauseCommand and
     * buildStartCommand, which differ only in the parameter byte.
     */
    public static byte[] buildShutdownCommand() {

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
     * Modes are clamped to 1..9, so 0 or a negative value still sends 1.
     */
    public static byte[] buildModeCommand(int mode) {
        if (mode < 1)
            mode = 1;
        if (mode > 9)
            mode = 9;
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {6};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, (byte) mode};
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
     * Fixed frame {0x01, 0x00, 0x06, 0x07}; a new array is built on each call, so callers may
     * modify the result.
     */
    public static byte[] buildPauseCommand() {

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
     * Clamped to 0..10 and sent as pulse width + 1, so the wire value runs 1..11; 10 gives {0x08,
     * 0x00, 0x0B, 0x13}.
     */
    public static byte[] buildPulseWidthCommand(int pulseWidth) {
        if (pulseWidth < 0)
            pulseWidth = 0;
        if (pulseWidth > 10)
            pulseWidth = 10;
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {8};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, (byte) (pulseWidth + 1)};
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
     * Fixed frame {0x01, 0x00, 0x09, 0x0A}, the same opcode as pause and shutdown with parameter
     * 9.
     */
    public static byte[] buildStartCommand() {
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
     * Clamped to 0..100 and sent as frequency + 1 (1..101), so the parameter byte is never 0.
     */
    public static byte[] buildFrequencyCommand(int frequency) {
        if (frequency < 0)
            frequency = 0;
        if (frequency > 100)
            frequency = 100;
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {9};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray28 = {0, (byte) (frequency + 1)};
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
     * Seconds are clamped to 0..60 and sent plus one, so the parameter runs 1..61; 60 gives {0x0A,
     * 0x00, 0x3D, 0x47} and -5 gives {0x0A, 0x00, 0x01, 0x0B}.
     */
    public static byte[] buildContinuousCommand(int seconds) {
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
     * Unlike pulse width, frequency and continuous, the interval is sent as is, clamped to 0..60, so
     * 60 gives {0x0E, 0x00, 0x3C, 0x4A}.
     */
    public static byte[] buildIntervalCommand(int interval) {
        if (interval < 0)
            interval = 0;
        if (interval > 60)
            interval = 60;
        List<Byte> bytes = new ArrayList<Byte>();

        //指令名称（1个字节）
        byte[] byteArray1 = {0x0E};
        for (int i = 0; i < byteArray1.length; i++)
            bytes.add(byteArray1[i]);

        //参数（2个字节）
        byte[] byteArray24 = {0, (byte) interval};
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
