/*
 * Sends television power-on and power-off infrared codes through Android's ConsumerIrManager. The
 * constructor stores the application context and, on KitKat or later, the IR service in mCIR.
 * powerOn and powerOff read mCIR, so they rely on an instance built with a non-null context.
 * canBePoweredOn checks for an emitter and for membership in a static list of device types.
 * powerOn and powerOff hand off to doTransmit, which uses the Android release to choose either the
 * cycle-count form or the microsecond form of each pattern. Two private helpers turn a
 * space-separated hex code into a count string and a count string into durations.
 */
package tv.belsario.model.controllers.services.power.infrared;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.Logger;

/**
 * ConsumerIrManager exists only from API 19, so calls into it are wrapped in runtime SDK_INT
 * checks as well as this annotation.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class IRController {
	public static final String LOG_TAG = IRController.class.getSimpleName();
	
	// Frequencies
	private static final int SAMSUNG_FREQ = 38028;
	/**
	 * Carrier frequencies in hertz, passed as the first argument of ConsumerIrManager.transmit.
	 * Vizio and LG use the same value as Samsung, and only Sony differs.
	 */
	private static final int VIZIO_FREQ = 38028;
	private static final int SONY_FREQ = 40638;
	private static final int LG_FREQ = 38028;
	
	// IR data
	private static final int[] SAMSUNG_POWER_TOGGLE_COUNT = new int[] {96,24,48,24,24,24,48,24,24,24,48,24,24,24,24,24,48,24,24,24,24,24,24,24,24,1035};
	/**
	 * Count patterns give carrier cycles per segment. Segments alternate between emitter on and
	 * emitter off, starting with on, and each array is sent only by transmitOldVersion.
	 */
	private static final int[] SAMSUNG_POWER_OFF_COUNT = new int[] {172,172,21,64,21,64,21,64,21,21,21,21,21,21,21,21,21,21,21,64,21,64,21,64,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,21,64,21,64,21,21,21,21,21,64,21,64,21,64,21,64,21,21,21,21,21,64,21,64,21,21,21,1673};
	private static final int[] SAMSUNG_POWER_ON_COUNT = new int[] {172,172,21,64,21,64,21,64,21,21,21,21,21,21,21,21,21,21,21,64,21,64,21,64,21,21,21,21,21,21,21,21,21,21,21,64,21,21,21,21,21,64,21,64,21,21,21,21,21,64,21,21,21,64,21,64,21,21,21,21,21,64,21,64,21,21,21,1673};
	private static final int[] VIZIO_POWER_ON_COUNT = new int[] {343,172,21,22,21,22,21,65,21,22,21,22,21,22,21,22,21,22,21,65,21,65,21,22,21,65,21,65,21,65,21,65,21,65,21,22,21,65,21,22,21,65,21,22,21,65,21,22,21,22,21,65,21,22,21,65,21,22,21,65,21,22,21,65,21,65,21,1673,343,86,21,3732};
	private static final int[] VIZIO_POWER_OFF_COUNT = new int[] {343,172,21,22,21,22,21,65,21,22,21,22,21,22,21,22,21,22,21,65,21,65,21,22,21,65,21,65,21,65,21,65,21,65,21,65,21,22,21,65,21,22,21,22,21,65,21,22,21,22,21,22,21,65,21,22,21,65,21,65,21,22,21,65,21,65,21,1673,343,86,21,3732};
	private static final int[] SONY_POWER_ON_COUNT = new int[] {95,24,25,24,48,24,48,24,48,24,25,24,48,24,25,24,48,24,25,24,25,24,25,24,25,1014,95,24,25,24,48,24,48,24,48,24,25,24,48,24,25,24,48,24,25,24,25,24,25,24,25,1014,95,24,25,24,48,24,48,24,48,24,25,24,48,24,25,24,48,24,25,24,25,24,25,24,25,24};
	private static final int[] SONY_POWER_OFF_COUNT = new int[] {95,24,48,24,48,24,48,24,48,24,25,24,48,24,25,24,48,24,25,24,25,24,25,24,25,990,95,24,48,24,48,24,48,24,48,24,25,24,48,24,25,24,48,24,25,24,25,24,25,24,25,990,95,24,48,24,47,24,48,24,48,24,25,24,48,24,25,24,48,24,25,24,25,24,25,24,25,24};
	private static final int[] LG_POWER_ON_COUNT = new int[] {341,170,22,21,22,21,22,64,22,21,22,21,22,21,22,20,22,21,22,64,22,64,22,21,22,64,22,64,22,64,22,64,22,64,22,21,22,21,22,64,22,21,22,21,22,21,22,64,22,64,22,64,22,64,22,21,22,64,22,64,22,64,22,20,22,21,22,1547,341,85,22,3672,341,85,22,170};
	private static final int[] LG_POWER_OFF_COUNT = new int[] {341,170,22,21,22,21,22,64,22,21,22,21,22,20,22,21,22,21,22,64,22,64,22,21,22,64,22,64,22,64,22,64,22,64,22,64,22,20,22,64,22,21,22,21,22,20,22,64,22,64,22,20,22,64,22,21,22,64,22,64,22,64,22,20,22,21,22,1547,341,85,22,3672,341,85,22,170};
	// IR data
	private static final int[] SAMSUNG_POWER_TOGGLE_DURATION = new int[] {4420,4420,520,1638,520,1638,520,1638,520,520,520,520,520,520,520,520,520,520,520,1638,520,1638,520,1638,520,520,520,520,520,520,520,520,520,520,520,520,520,1638,520,520,520,520,520,520,520,520,520,520,520,520,520,1638,520,520,520,1638,520,1638,520,1638,520,1638,520,1638,520,1638,520,46748};
	/**
	 * Each duration value equals the matching count value times 1000000 / frequency, using integer
	 * division as count2duration does. For Samsung, 1000000 / 38028 is 26, so a count of 172 gives
	 * 4472 and 21 gives 546. For Sony, 1000000 / 40638 is 24, so 95 gives 2280.
	 */
	private static final int[] SAMSUNG_POWER_OFF_DURATION = new int[] {4472,4472,546,1664,546,1664,546,1664,546,546,546,546,546,546,546,546,546,546,546,1664,546,1664,546,1664,546,546,546,546,546,546,546,546,546,546,546,546,546,546,546,546,546,1664,546,1664,546,546,546,546,546,1664,546,1664,546,1664,546,1664,546,546,546,546,546,1664,546,1664,546,546,546,43498};
	private static final int[] SAMSUNG_POWER_ON_DURATION = new int[] {4472,4472,546,1664,546,1664,546,1664,546,546,546,546,546,546,546,546,546,546,546,1664,546,1664,546,1664,546,546,546,546,546,546,546,546,546,546,546,1664,546,546,546,546,546,1664,546,1664,546,546,546,546,546,1664,546,546,546,1664,546,1664,546,546,546,546,546,1664,546,1664,546,546,546,43498};
	private static final int[] VIZIO_POWER_ON_DURATION = new int[] {8918,4472,546,572,546,572,546,1690,546,572,546,572,546,572,546,572,546,572,546,1690,546,1690,546,572,546,1690,546,1690,546,1690,546,1690,546,1690,546,572,546,1690,546,572,546,1690,546,572,546,1690,546,572,546,572,546,1690,546,572,546,1690,546,572,546,1690,546,572,546,1690,546,1690,546,43498,8918,2236,546,97032 };
	private static final int[] VIZIO_POWER_OFF_DURATION = new int[] {8918,4472,546,572,546,572,546,1690,546,572,546,572,546,572,546,572,546,572,546,1690,546,1690,546,572,546,1690,546,1690,546,1690,546,1690,546,1690,546,1690,546,572,546,1690,546,572,546,572,546,1690,546,572,546,572,546,572,546,1690,546,572,546,1690,546,1690,546,572,546,1690,546,1690,546,43498,8918,2236,546,97032 };
	private static final int[] SONY_POWER_ON_DURATION = new int[] {2280,576,600,576,1152,576,1152,576,1152,576,600,576,1152,576,600,576,1152,576,600,576,600,576,600,576,600,24336,2280,576,600,576,1152,576,1152,576,1152,576,600,576,1152,576,600,576,1152,576,600,576,600,576,600,576,600,24336,2280,576,600,576,1152,576,1152,576,1152,576,600,576,1152,576,600,576,1152,576,600,576,600,576,600,576,600,576};
	private static final int[] SONY_POWER_OFF_DURATION = new int[] {2280,576,1152,576,1152,576,1152,576,1152,576,600,576,1152,576,600,576,1152,576,600,576,600,576,600,576,600,23760,2280,576,1152,576,1152,576,1152,576,1152,576,600,576,1152,576,600,576,1152,576,600,576,600,576,600,576,600,23760,2280,576,1152,576,1128,576,1152,576,1152,576,600,576,1152,576,600,576,1152,576,600,576,600,576,600,576,600,576};
	private static final int[] LG_POWER_ON_DURATION = new int[] {8866,4420,572,546,572,546,572,1664,572,546,572,546,572,546,572,520,572,546,572,1664,572,1664,572,546,572,1664,572,1664,572,1664,572,1664,572,1664,572,546,572,546,572,1664,572,546,572,546,572,546,572,1664,572,1664,572,1664,572,1664,572,546,572,1664,572,1664,572,1664,572,520,572,546,572,40222,8866,2210,572,95472,8866,2210,572,4420 };
	private static final int[] LG_POWER_OFF_DURATION = new int[] { 8866, 4420, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572, 520, 572, 546, 572, 546, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 1664, 572, 546, 572, 546, 572, 520, 572, 1664, 572, 1664, 572, 520, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 546, 572, 40222, 8866, 2210, 572, 95472, 8866, 2210, 572, 4420 };
	
	
	/**
	 * Filled once by the static block below. canBePoweredOn tests membership with contains, which
	 * uses DeviceType.equals.
	 */
	private static ArrayList<DeviceType> mSupportedDeviceTypes = new ArrayList<DeviceType>();
	/**
	 * Microseconds per second, used to turn a frequency into a per-cycle duration and a hex
	 * frequency code into hertz.
	 */
	private static final int MILLION = 1000000;

	/**
	 * Stays null when the constructor got a null context or runs below KitKat.
	 */
	private ConsumerIrManager mCIR;
	private Context mContext;
	
	static {
		mSupportedDeviceTypes.add(DeviceType.SAMSUNGTV_SMART);
		mSupportedDeviceTypes.add(DeviceType.SAMSUNGTV_TIZEN);
		mSupportedDeviceTypes.add(DeviceType.VIZIO);
		mSupportedDeviceTypes.add(DeviceType.SONYTV_2014);
		mSupportedDeviceTypes.add(DeviceType.LG_NETCAST);
		mSupportedDeviceTypes.add(DeviceType.LG_WEBOS);
	}
	
	/**
	 * A null context leaves both fields null. Otherwise the application context is kept, not the
	 * one passed in.
	 */
	public IRController(Context context) {
		if (null != context) {
			mContext = context.getApplicationContext();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mCIR = (ConsumerIrManager) mContext.getSystemService(Context.CONSUMER_IR_SERVICE);
			}
		}
	}	
	
	/**
	 * Returns true only when the SDK is at least KitKat, an emitter is present and the type is in
	 * mSupportedDeviceTypes. It fetches its own ConsumerIrManager rather than using mCIR, but it
	 * reads mContext.
	 */
	@TargetApi(19)
	public boolean canBePoweredOn(DeviceType deviceType) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return false;
		}
		ConsumerIrManager cir = (ConsumerIrManager) mContext.getSystemService(Context.CONSUMER_IR_SERVICE);
		if (null != cir && cir.hasIrEmitter()) {
			if (mSupportedDeviceTypes.contains(deviceType)) {
				return true;
			} else {
				return false;
			}
		} else {
			Logger.v(LOG_TAG, "IMPORTANT: DO NOT SUPPORT IR");
			return false;
		}		
	}
	
	/**
	 * True means doTransmit was reached, not that a signal went out. A device type with no case in
	 * the chosen switch sends nothing and still returns true.
	 */
	public boolean powerOn(DeviceType deviceType) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mCIR.hasIrEmitter()) {
			doTransmit(deviceType, true);
		} else {
			return false;
		}
		
		return true;
	}
	
	public boolean powerOff(DeviceType deviceType) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mCIR.hasIrEmitter()) {
			doTransmit(deviceType, false);
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Repeats the SDK and emitter checks from powerOn and powerOff, then picks the count or
	 * duration path.
	 */
	private void doTransmit(DeviceType deviceType, boolean powerOn) {

		Logger.v(LOG_TAG, "doTransmit : " + powerOn);

        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mCIR.hasIrEmitter()) {
            // On KitKat, Build.VERSION.RELEASE is split at its last dot, e.g. "4.4.2" gives 2. With
            // fewer than two dots, or a non-numeric last segment, the sub-version is taken as 0.
            int start = Build.VERSION.RELEASE.lastIndexOf(".");
            int lastSubVersion = 0;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && start > Build.VERSION.RELEASE.indexOf(".")) {
                try {
                    lastSubVersion = Integer.valueOf(Build.VERSION.RELEASE.substring(start+1));
                } catch (NumberFormatException e) {
                    lastSubVersion = 0;
                }
            }
            
            // Before Android 4.4.3, ConsumerIrManager read pattern values as carrier cycle counts.
            // From 4.4.3 on, it reads them as microseconds. A release string of "4.4" yields 0, so
            // it takes the count path.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && lastSubVersion < 3) {
                // old API 
                transmitOldVersion(deviceType, powerOn);
            } else {
                // new API
                transmitNewVersion(deviceType, powerOn);
            }
        } else {
            
            return;
        }
	}
	
	// Transmits the patterns given as carrier cycle counts
	private void transmitOldVersion(DeviceType deviceType, Boolean powerOn) {
		// Switching on a null deviceType throws NullPointerException, as Java enum switches do.
		// SAMSUNGTV_SMART and SAMSUNGTV_TIZEN fall through to the same patterns.
		switch (deviceType) {
		case SAMSUNGTV_SMART:
		case SAMSUNGTV_TIZEN:
			if (powerOn) {
				mCIR.transmit(SAMSUNG_FREQ, SAMSUNG_POWER_ON_COUNT);
			} else {
				mCIR.transmit(SAMSUNG_FREQ, SAMSUNG_POWER_OFF_COUNT);
			}			
			break;
		case VIZIO:
			if (powerOn) {
				mCIR.transmit(VIZIO_FREQ, VIZIO_POWER_ON_COUNT);
			} else {
				mCIR.transmit(VIZIO_FREQ, VIZIO_POWER_OFF_COUNT);
			}
			break;
		case SONYTV_2014:
			if (powerOn) {
				mCIR.transmit(SONY_FREQ, SONY_POWER_ON_COUNT);
			} else {
				mCIR.transmit(SONY_FREQ, SONY_POWER_OFF_COUNT);
			}			
			break;
		case LG_NETCAST:
			if (powerOn) {
				mCIR.transmit(LG_FREQ, LG_POWER_ON_COUNT);
			} else {
				mCIR.transmit(LG_FREQ, LG_POWER_OFF_COUNT);
			}
			break;
		// LG_WEBOS sends the same patterns as LG_NETCAST.
		case LG_WEBOS:
			if (powerOn) {
				mCIR.transmit(LG_FREQ, LG_POWER_ON_COUNT);				
			} else {
				mCIR.transmit(LG_FREQ, LG_POWER_OFF_COUNT);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the microsecond patterns, which doTransmit picks for KitKat 4.4.3 and later and for
	 * every newer SDK level.
	 */
	private void transmitNewVersion(DeviceType deviceType, Boolean powerOn) {
		switch (deviceType) {
		case SAMSUNGTV_SMART:
			if (powerOn) {
				mCIR.transmit(SAMSUNG_FREQ, SAMSUNG_POWER_ON_DURATION);
			} else {
				mCIR.transmit(SAMSUNG_FREQ, SAMSUNG_POWER_OFF_DURATION);
			}			
			break;
		case VIZIO:
			if (powerOn) {
				mCIR.transmit(VIZIO_FREQ, VIZIO_POWER_ON_DURATION);
			} else {
				mCIR.transmit(VIZIO_FREQ, VIZIO_POWER_OFF_DURATION);
			}
			break;
		case SONYTV_2014:
			if (powerOn) {
				mCIR.transmit(SONY_FREQ, SONY_POWER_ON_DURATION);
			} else {
				mCIR.transmit(SONY_FREQ, SONY_POWER_OFF_DURATION);
			}			
			break;
		case LG_NETCAST:
			if (powerOn) {
				mCIR.transmit(LG_FREQ, LG_POWER_ON_DURATION);
			} else {
				mCIR.transmit(LG_FREQ, LG_POWER_OFF_DURATION);
			}
			break;
		// LG_WEBOS shares the LG duration patterns with LG_NETCAST.
		case LG_WEBOS:
			if (powerOn) {
				mCIR.transmit(LG_FREQ, LG_POWER_ON_DURATION);
			} else {
				mCIR.transmit(LG_FREQ, LG_POWER_OFF_DURATION);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Expects at least four tokens separated by single spaces, or remove(0) throws
	 * IndexOutOfBoundsException. The first token is dropped, the second is a hex frequency code,
	 * and the third and fourth are dropped. Every remaining token is parsed as hex, so a non-hex
	 * token throws NumberFormatException.
	 */
	private String hex2dec(String data) {
		List<String> valueList = new ArrayList<String>(Arrays.asList(data.split(" ")));
		
		// 1st value (EX. 0000)
		valueList.remove(0);
		// 2nd value (EX. 0066)
		int frequencyCode = Integer.parseInt(valueList.remove(0), 16);
		// remove 3rd and 4th values
		valueList.remove(0);
		valueList.remove(0);
		// rest of values
		for (int i=0; i<valueList.size(); i++) {
			// Converts each hex token to decimal in place, e.g. "0015" becomes "21".
			valueList.set(i, Integer.toString(Integer.parseInt(valueList.get(i), 16)));
		}
		//calculate frequency
		int freq = (int)(MILLION/(0.241246*frequencyCode));
		// insert front as we need to have this value as the first one
		valueList.add(0, Integer.toString(freq));
		
		
		// The result has the frequency first and a trailing comma after every value. For the code
		// 0066, which is 102, the frequency is (int)(1000000 / (0.241246 * 102)) = 40638.
		String dataCount = "";
		
		for (String item : valueList) {
			dataCount += item+",";
		}
		// Logs under the literal tag "TAG", not LOG_TAG.
		Logger.d("TAG", "Count Pattern: " + dataCount);
		
		return dataCount;
		
	}
	
	/**
	 * Takes the output format of hex2dec: a frequency followed by comma-separated counts. It
	 * returns the counts converted to microseconds, without the frequency and with a trailing
	 * comma.
	 */
	private String count2duration(String data) {
		List<String> countList = new ArrayList<String>(Arrays.asList(data.split(",")));
		
		// split(",") drops trailing empty strings, so the trailing comma from hex2dec adds no
		// extra item.
		Integer freq = Integer.parseInt(countList.get(0));
		// Integer division truncates, e.g. 1000000 / 38028 = 26. A frequency of 0 throws
		// ArithmeticException, and one above 1000000 gives 0, which turns every count into 0.
		Integer perCountDuration = MILLION/freq;
		
		// remove frequency
		countList.remove(0);
		
		for (int i=0; i<countList.size(); i++) {
			// Each count becomes count * perCountDuration, e.g. 64 at 38028 Hz gives 64 * 26 =
			// 1664.
			countList.set(i, Integer.toString(Integer.parseInt(countList.get(i)) * perCountDuration ));
		}
		
		String duration = "";
		for (String item : countList) {
			duration += item+",";
		}
		// Both debug lines use the literal tag "TAG".
		Logger.d("TAG", "Frequency: " + freq);
		Logger.d("TAG", "Duration Pattern: " + duration );
		
		return duration;
	}
}
