/*
 * Static helpers with no shared state, so they can be called in any order. They cover device
 * checks (CPU ABI, free storage, build number, memory report), domain-name handling, a log-size
 * budget, system CA certificates as PEM text, flags derived from a tunnel state, and IP/subnet
 * parsing. ensureTopLevelDomain relies on getTopLevelDomain and getDefaultTopLevelDomain.
 * getFreeLogSizeMb combines getAvailableStorage with getFileSizeByType, which in turn uses
 * listRegularFiles. Errors are mostly logged and turned into fallback values rather than thrown.
 */
package app.util;

import errors.ExceptionUtils;
import app.logging.LogFileType;
import app.tunnel.CpuAbi;
import app.tunnel.TunnelState;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.enums.TrayNotificationControlEnum;
import com.landeto.common.modelobjects.MemoryInfoObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.IDN;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtilities
{
	/**
	 * Only ever yields ENABLE or DISABLE, so a value from here passed to isTrayNotificationEnabled
	 * never reaches its default branch.
	 */
	public static TrayNotificationControlEnum toTrayNotificationControl(boolean isEnrolledUser)
	{
		return isEnrolledUser ? TrayNotificationControlEnum.ENABLE : TrayNotificationControlEnum.DISABLE;
	}
	
	/**
	 * Walks Build.SUPPORTED_ABIS in order and returns true at the first entry whose CpuAbi mapping
	 * is x86_64, armv8 or x86. Returns false when no entry maps to one of those three, including
	 * when the list is empty.
	 */
	public static boolean isAbiSupported()
	{
		ZLogger.v( "ZCommonUtilities", "Checking for Supported ABI");
		for(String abi : Build.SUPPORTED_ABIS)
        {
			CpuAbi abiEnum = CpuAbi.fromAbiName(abi);

            // Reset for each ABI, so an earlier entry cannot affect a later one; the three
            // accepted cases fall through to one shared block.
            boolean return_value = false;
            switch(abiEnum) {
                case x86_64:
                case armv8:
                case x86:
                    {
                        return_value = true;
                        break;
                    }
            }

            if(return_value)
            {
                return true;
            }
        }
		return false;
	}
	
	/**
     * Returns the elements that are in exactly one of the two sets.
     * If either set is null, the other one is returned.
     * 
     * @param set1 HashSet<String> -- First Set
     * @param set2 HashSet<String> -- Second Set
     * @return HashSet<String> -- Elements which differ between the two
     */
	public static HashSet<String> symmetricDifference(HashSet<String> set1, HashSet<String> set2)
    {
        // A null side returns the other argument itself, not a copy, so changes to the result also
        // change that input; two nulls return null.
        if (set1 == null)
        {
            return set2;
        }

        if (set2 == null)
        {
            return set1;
        }

        // Make a copy of first set.
        HashSet<String> result = new HashSet<String>(set1);
        
        // Remove all elements of second set from first set.
        result.removeAll(set2);
        
        // Make a copy of second set.
        HashSet<String> result2 = new HashSet<String>(set2);
            
        // Remove all elements of first set from second set.
        result2.removeAll(set1);

        // Add all elements of second set to newly formed first set.
        result.addAll(result2);

        // Both inputs are left unchanged because the removals run on copies; e.g. {a,b} and {b,c}
        // give {a} plus {c} = {a,c}.
        return result;
    }

    /**
     * Free bytes on the data partition are available blocks times block size, e.g. 1,000 blocks of
     * 4,096 bytes give 4,096,000 bytes; the long getters keep large volumes from overflowing int.
     */
    public static long getAvailableStorage()
    {
        StatFs statFs = null;
        long blocksize = 0;
        long availableblocks = 0;
        statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        blocksize = statFs.getBlockSizeLong();
        availableblocks = statFs.getAvailableBlocksLong();
        return availableblocks * blocksize;

    }

    /**
     * Parses the build number from Build.ID when it has the form "R<number>-...".
     *
     * @return The build number as an integer, or -1 if it can't be parsed
     */
    public static int getBuildNumber() {
        String buildId = Build.ID;
        String[] buildIdSplit = buildId.split("-");

        // "R123-abc" splits into ["R123","abc"], the leading R is dropped and 123 is returned.
        // "R123" with no dash (one part) and "Rx-1" (parse failure) both end at -1.
        if(buildIdSplit.length >= 2) {
            String buildNumberString = buildIdSplit[0];
            if(buildNumberString.startsWith("R")) {
                String buildNumberNoId = buildNumberString.substring(1);
                try {
                    int buildNumber = Integer.parseInt(buildNumberNoId);
                    return buildNumber;
                } catch (NumberFormatException e) {
                    // Not a number; fall through to -1.
                }
            }
        }

        return -1;
    }
	
	/**
	 * A non-empty name with no recognised TLD gets the default suffix appended, so "acme" becomes
	 * "acme.net" while "acme.com" is returned unchanged; a null or empty name yields "".
	 */
	public static String ensureTopLevelDomain(String cloudName)
	{
        StringBuilder sb;

        if ( !TextUtils.isEmpty( cloudName ) )
        {
            sb = new StringBuilder( cloudName );

            if ( getTopLevelDomain( sb.toString() ) == null )
            {
                sb.append( getDefaultTopLevelDomain() );
            }
            else
            {
                ZLogger.d( "ZCommonUtilities", "cloudName already has TLD: " + sb);
            }
        }
        else
        {
            ZLogger.e( "ZCommonUtilities", "cloudName empty" );
            sb = new StringBuilder();
        }

        return sb.toString();
    }
	
	/**
	 * Includes the leading dot because ensureTopLevelDomain appends it directly to the name.
	 */
	public static String getDefaultTopLevelDomain()
    {
        return ".net";
    }
	
	/*
    Returns the log size limit in MB, capped at 500. When the free storage is below that limit,
    the limit is derived from the free storage plus the existing log and zip files, reserving
    100MB for the pcap file (less its current size) and 20MB for other files. The result is never
    below the size of the existing log and zip files.
 */
	public static int getFreeLogSizeMb(int maxLogSizeMb, String directoryPath) {
		// Example: a requested 800 is capped to 500. With 300MB free, 50MB of logs, 30MB of zips
		// and a 10MB pcap, the budget is 300+50+30-(100-10)-20 = 270MB. With 1,000MB free the
		// directory is never scanned and 500 is returned.
		long bytesInMB = 1024 * 1024;
		long freeStorage = CommonUtilities.getAvailableStorage();
		if (maxLogSizeMb > 500) {
			maxLogSizeMb = 500;
		}
		int outLimitSize = maxLogSizeMb;
		if ((freeStorage / bytesInMB) < maxLogSizeMb) {
			long pcapSize;
			long logSize;
			long zipsize;
			logSize = getFileSizeByType("log", directoryPath);
			zipsize = getFileSizeByType("zip", directoryPath);
			pcapSize = getFileSizeByType("pcap", directoryPath);

			// Existing log and zip bytes are added back to the free space, and bytes already held
			// by pcap files reduce the 100MB pcap reservation instead of being deducted again.
			long availableLogSize = freeStorage + logSize + zipsize - (100 * bytesInMB - pcapSize) - (20 * bytesInMB);
			outLimitSize = (int) (availableLogSize / bytesInMB);

			long totalKnownLogSize = (logSize + zipsize) / bytesInMB;
			// Floors the result at the current log-plus-zip size in whole MB, which also covers a
			// negative availableLogSize when the reservations exceed free space.
			if (outLimitSize < totalKnownLogSize) {
				outLimitSize = (int) (totalKnownLogSize);
			}

		}
		return outLimitSize;
	}

	/**
	 * Lists the absolute paths of the entries of a folder that are not directories.
	 * Not recursive. Returns the entries found so far if an error occurs.
	 *
	 * @param path Path of the folder.
	 */
	public static List<String> listRegularFiles(String path) {
		// listFiles gives null when the path does not exist or is not a directory, which leaves
		// the list empty; after an exception the caller gets the paths collected so far.
		List<String> names = new ArrayList<>();
		try {
			File dir = new File(path);
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						continue;
					}
					names.add(file.getAbsolutePath());
				}
			}
			ZLogger.v("ZCommonUtilities", "Successfully got filelist");
		} catch (Exception e) {
			ZLogger.logErrorWithTrace("ZCommonUtilities", "Exception in getFileList for path " + path, e);
		}
		return names;
	}

	/**
	 * Sums the sizes of files directly inside the directory whose extension, as given by
	 * LogFileType.getExtension, equals the type argument. pcap files count whatever their name,
	 * and log and zip files count only with one of the two name prefixes. Any other type string
	 * adds nothing, so the result is 0.
	 */
	public static long getFileSizeByType(String pcap, String directory) {

		long size = 0L;

		List<String> fileList = listRegularFiles(directory);
		for (String name : fileList) {
			String nameExtension = LogFileType.getExtension(name);

			long temp = 0L;
			if (nameExtension.equals(pcap)) {
				if (pcap.equals("pcap"))
				{
					File pcapFile = new File(name);
					temp = pcapFile.length();
					size = size + temp;
				}
				else if(pcap.equals("log") || pcap.equals("zip"))
				{
					// Only the app's own log and zip files are counted.
					File logFile = new File(name);
					if(logFile.getName().startsWith("ZCC_Android") || logFile.getName().startsWith("ZSAUpm"))
					{
						temp = logFile.length();
						size = size + temp;
					}
				}
			}

		}
		return size;
	}

	 /**
	  * Returns null rather than an empty array when no certificate was collected. An exception
	  * part-way through keeps the certificates gathered before it.
	  */
	 public static String[] getSystemCertificates()
    {
        String[] certificates = null;
        List<String> certs = new ArrayList<String>();

        ZLogger.i( "ZCommonUtilities", "Getting system CA certificates." );

        /**
         * Getting system certificates from AndroidCAStore
         */
        try
        {
            KeyStore keyStore = KeyStore.getInstance( "AndroidCAStore" );
            if ( keyStore != null )
            {
                // AndroidCAStore is loaded with no stream and no password before its aliases can
                // be listed.
                keyStore.load( null, null );
                for(String alias : Collections.list(keyStore.aliases())) {
                    X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                    if(cert != null) {
                        try {
                            // Checks validity against the current time; expired or not-yet-valid
                            // certificates are logged and left out of the result.
                            cert.checkValidity();
                        } catch (CertificateNotYetValidException | CertificateExpiredException e) {
                            ZLogger.i( "ZCommonUtilities", "Exception while validating certs : " + e.getLocalizedMessage());
                            continue;
                        }
                        // Base64.DEFAULT wraps lines and ends with a newline, so the END marker
                        // starts on its own line without an explicit separator.
                        String certInPEM = "-----BEGIN CERTIFICATE-----\n"
                                + Base64.encodeToString(cert.getEncoded(), Base64.DEFAULT)
                                + "-----END CERTIFICATE-----";
                        certs.add(certInPEM);
                    }
                }

            }
            else
            {
                ZLogger.i( "ZCommonUtilities", "Failed to open AndroidCAStore" );
            }
        }
        catch ( Exception e )
        {
            ZLogger.e( "ZCommonUtilities", "Exception while getting system certificates: " + e.getLocalizedMessage() );
            Log.e( "ZCommonUtilities", "Exception: " + ExceptionUtils.getStackTraceString(e));
        }

        if(!certs.isEmpty())
        {
            certificates = new String[certs.size()];
            certs.toArray( certificates );
        }

        return certificates;
    }

	 /**
	  * The percentage defaults to 100.0, so a failure before it is computed reports full
	  * availability, and the report keeps whatever text was appended before the exception.
	  */
	 public static MemoryInfoObject getMemoryInfo(Context appContext)
    {
        double a_percentAvailable = 100.0;
        StringBuilder a_sb = new StringBuilder();
        BufferedReader a_reader = null;

        try
        {
            ActivityManager.MemoryInfo a_memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager a_activityManager = (ActivityManager) appContext.getSystemService(
                    Context.ACTIVITY_SERVICE );

            a_activityManager.getMemoryInfo( a_memoryInfo );

            double a_totalMemory = a_memoryInfo.totalMem / 1048576.0;
            double a_availableMemory = a_memoryInfo.availMem / 1048576.0;
            double a_thresholdMemory = a_memoryInfo.threshold / 1048576.0;
            // Byte counts are divided by 1048576.0 to give fractional MB; e.g. 1 GiB available of
            // 4 GiB total gives 25.0 percent.
            a_percentAvailable = ( a_availableMemory / a_totalMemory ) * 100.0;

            a_sb.append("System Total Memory: " ).append(
                    a_totalMemory ).append("MB").append(" Available Memory: ").append(a_availableMemory).append("MB").append(" Threshold Memory: ").append(a_thresholdMemory).append("MB").append(" Percent Available: ").append(a_percentAvailable).append("%").append("\n");


            double maxJavaMemory  = Runtime.getRuntime().maxMemory() / 1048576.0;
            double maxNativeMemory = Debug.getNativeHeapAllocatedSize() / 1048576.0;
            a_sb.append("App Heap Size: ").append(a_activityManager.getMemoryClass()).append("MB").append(" Max app memory: ").append(maxJavaMemory).append("MB").append(" Native Heap Allocated Size: ").append(maxNativeMemory).append("MB").append("\n");


            Debug.MemoryInfo[] memInfo = a_activityManager.getProcessMemoryInfo(
                    new int[]{ android.os.Process.myPid() } );

            for ( Debug.MemoryInfo pidMemoryInfo : memInfo )
            {
                // The Debug.MemoryInfo totals are in kB, and integer division by 1024 truncates,
                // so 1,500 kB is reported as 1MB.
                a_sb.append( "ZApp " ).append( "getTotalPrivateDirty: " ).append( pidMemoryInfo.getTotalPrivateDirty()/1024 ).append( "MB\n" );
                a_sb.append( "ZApp " ).append( "getTotalPrivateClean: " ).append( pidMemoryInfo.getTotalPrivateClean()/1024 ).append( "MB\n" );
                a_sb.append( "ZApp " ).append( "getTotalSharedDirty: " ).append( pidMemoryInfo.getTotalSharedDirty()/1024 ).append( "MB\n" );
                a_sb.append( "ZApp " ).append( "getTotalSharedClean: " ).append( pidMemoryInfo.getTotalSharedClean()/1024 ).append( "MB\n" );
                a_sb.append( "ZApp " ).append( "getTotalPss: " ).append( pidMemoryInfo.getTotalPss()/1024 ).append( "MB\n" );
                a_sb.append( "ZApp " ).append( "getTotalSwappablePss: " ).append( pidMemoryInfo.getTotalSwappablePss()/1024 ).append( "MB\n" );
            }

            /**
             * Read the memory usage value from /proc/meminfo and append to string buffer.
             */

            a_sb.append( "\nSystem Memory usage in /proc/meminfo :\n" );
            a_reader = new BufferedReader( new FileReader( "/proc/meminfo" ) );

            // Copies at most the first five lines of /proc/meminfo and stops early if the file
            // ends sooner.
            for ( int i = 0; i < 5; i++ )
            {
                String a_line = a_reader.readLine();

                if ( a_line == null )
                {
                    break;
                }

                a_sb.append( " " ).append( a_line ).append( "\n" );
            }
        }
        catch ( Exception e )
        {
            ZLogger.e( "ZCommonUtilities", "Exception in getMemoryInfo: " + e.getLocalizedMessage());
            ZLogger.e( "ZCommonUtilities", "Exception: " + ExceptionUtils.getStackTraceString ( e ) );
        }
        finally
        {
            // Runs on both success and failure; a failure in close is ignored so it cannot replace
            // the value being returned.
            if ( a_reader != null )
            {
                try
                {
                    a_reader.close();
                }
                catch ( IOException e )
                {
                    // Ignore.
                }
            }
        }

        return new MemoryInfoObject ( a_percentAvailable , a_sb.toString() );
    }

	public static String getTopLevelDomain(String cloudName)
	{
		// Check if the cloudName is null or empty
		if ( TextUtils.isEmpty( cloudName ) )
		{
			ZLogger.d( "ZCommonUtilities", "getTopLevelDomain: cloudName is null or empty." );
			return null;
		}

		if ( cloudName.endsWith( "." ) )
		{
			// A trailing dot can't be handled.
			ZLogger.d( "ZCommonUtilities", "getTopLevelDomain: cloudName has dot at the end of it, can not handle. returning null TLD" + cloudName );
			return null;
		}

		try
		{
			String uriToConstruct = cloudName;
			// If the input does NOT already contain a scheme (like "http://", "https://", etc.)
			// (i.e., it does NOT match a pattern for "scheme:")
			// then prepend "http://" to allow URI to parse it.
			if ( !cloudName.matches( "^[a-zA-Z][a-zA-Z0-9+.-]*:.*" ) )
			{
				uriToConstruct = "http://" + cloudName;
			}

			URI uri = new URI( uriToConstruct );

			String host = uri.getHost();

			if ( host == null )
			{
				ZLogger.d( "ZCommonUtilities", "getTopLevelDomain: URI.getHost() returned null for input: " + cloudName + " (parsed as: " + uriToConstruct + ")" );
				return null;
			}

			// Unicode labels are converted to their ASCII "xn--" form before the checks, so such a
			// TLD is longer than three characters and is rejected.
			String asciiHost = IDN.toASCII( host );

			String[] parts = asciiHost.split( "\\." );

			// GUARD CLAUSE: If we only have 1 part, there is no TLD.
			if ( parts.length < 2 )
			{
				return null;
			}

			String tld = parts[parts.length - 1];
			int tldLength = tld.length();

			// CONDITION 1: Only TLDs of 2 or 3 characters are accepted (.ae and .com)
			if ( tldLength != 2 && tldLength != 3 )
			{
				ZLogger.d( "ZCommonUtilities", "getTopLevelDomain: Last part '" + tld + "' from host '" + asciiHost + "' is not 2 or 3 characters long (length: " + tldLength + ")." );
				return null;
			}

			// CONDITION 2: Check that the part contains only letters (a-z, A-Z).
			boolean allAlpha = tld.matches( "^[a-zA-Z]{" + tldLength + "}$" );

			if ( allAlpha )
			{
				return tld; // Valid TLD
			}
			else
			{
				ZLogger.d( "ZCommonUtilities", "getTopLevelDomain: Last part '" + tld + "' from host '" + asciiHost + "' is " + tldLength + " chars but not all letters." );
				return null;
			}
		}
		catch ( URISyntaxException e )
		{
			ZLogger.logErrorWithTrace( "ZCommonUtilities", "Exception: " + ExceptionUtils.getStackTraceString ( e ), e );
			return null;
		}
	}

	/**
	 * Six states give "1" here. getProxyFlag uses the same set minus LOCAL_PROXY_FORWARDING and
	 * ENFORCE_PAC_FORWARDING, so those two states are forwarding but not proxy.
	 */
	public static String getForwardingFlag(TunnelState state)
	{
		// States that count as forwarding return "1".
		switch ( state )
		{
			case ON:
				return "1";
			case NONE_FORWARDING:
				return "1";
			case TUNNEL_FORWARDING:
				return "1";
			case LOCAL_PROXY_FORWARDING:
				return "1";
			case ENFORCE_PAC_FORWARDING:
				return "1";
			case PRE_ENROLMENT_PROXY_ENFORCEMENT:
				return "1";
			default:
				// Anything else is treated as "0".
				return "0";
		}
	}

	/**
	 * Four states give "1": ON, NONE_FORWARDING, TUNNEL_FORWARDING and
	 * PRE_ENROLMENT_PROXY_ENFORCEMENT.
	 */
	public static String getProxyFlag(TunnelState state)
	{
		// States that count for the proxy flag return "1".
		switch ( state )
		{
			case ON:
				return "1";
			case NONE_FORWARDING:
				return "1";
			case TUNNEL_FORWARDING:
				return "1";
			case PRE_ENROLMENT_PROXY_ENFORCEMENT:
				return "1";
			default:
				// Anything else is treated as "0".
				return "0";
		}
	}

	 public static HashSet<String> parseIpv4Subnets(String csv) {

		if (TextUtils.isEmpty(csv)) {
			ZLogger.d("ZCommonUtilities", "Input CSV IPv4/Subnet is null/empty");
			return new HashSet<>();
		}

		Pattern pattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)(?:/(\\d+))?");
		String[] inputCsvList = csv.split(",");

		HashSet<String> ipSubnetSet = new HashSet<>();

		for (String pair : inputCsvList) {
			pair = pair.trim();

			Matcher matcher = pattern.matcher(pair);

			if (matcher.find()) {
				String ipAndSubnetString = matcher.group(1);
				ipAndSubnetString += (matcher.group(2) != null) ? "/" + matcher.group(2) : "";
				ipSubnetSet.add(ipAndSubnetString);
			}
		}
		return ipSubnetSet;
	}

	 public static HashSet<String> parseIpv6Subnets(String csv) {

		if (TextUtils.isEmpty(csv)) {
			ZLogger.d("ZCommonUtilities", "Input CSV IPv6/Subnet is null/empty");
			return new HashSet<>();
		}

		// Takes the first run of hex digits and colons, with an optional prefix, from each trimmed
		// entry; "fe80::1/64" is kept as "fe80::1/64".
		Pattern pattern = Pattern.compile("([0-9a-fA-F:]+)(?:/(\\d+))?");
		String[] inputCsvList = csv.split(",");

		HashSet<String> ipSubnetSet = new HashSet<>();

		for (String pair : inputCsvList) {
			pair = pair.trim();

			Matcher matcher = pattern.matcher(pair);

			if (matcher.find()) {
				String ipAndSubnetString = matcher.group(1);
				ipAndSubnetString += (matcher.group(2) != null) ? "/" + matcher.group(2) : "";
				ipSubnetSet.add(ipAndSubnetString);
			}
		}
		return ipSubnetSet;
	}

	 public static String[] parseIpAndSubnet(String input, boolean ipv6) {
		String regex = "([0-9a-fA-F:.]+)(?:/(\\d+))?";

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);

		if (matcher.find()) {
			String ip = matcher.group(1);
			String subnet = (matcher.group(2) != null) ? matcher.group(2) : ipv6 ? "128" : "32";
			return new String[] {ip, subnet};
		} else {
			System.out.println("No IP address and subnet found.");
			return new String[0]; // Return empty array if no match
		}
	}

	 /**
	  * ENABLE and DISABLE override the default; any other constant falls back to
	  * defaultNotification.
	  */
	 public static boolean isTrayNotificationEnabled(boolean defaultNotification, TrayNotificationControlEnum trayNotificationControlEnum)
	{
		return switch ( trayNotificationControlEnum )
		{
			case ENABLE -> true;
			case DISABLE -> false;
			default -> defaultNotification;
		};
	}
	 
}
