package com.obvevo.api;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.keystore.CertificateInfo;
import com.samsung.android.knox.keystore.CertificateProvisioning;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.net.firewall.FirewallResponse;
import com.samsung.android.knox.net.firewall.FirewallRule;
import com.obvevo.util.KnoxStateManager;
import com.obvevo.util.WorkProfileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An instance is tied to the Context and admin ComponentName it was built with. The static protect
 * and unprotect helpers build a new instance on each call, so that instance's Firewall is not
 * shared with any other.
 */
public class KnoxApiInteractor {

    /**
     * Used only in isAdminLicenseActive, where the license probe runs just when the reported API
     * level is at most this value.
     */
    public static final int MIN_KNOX_API_LEVEL = 19;
    private static final String TAG = "KnoxApiInteractor";
    private static final String BEGIN_OF_CERT = "-----BEGIN CERTIFICATE-----";
    private static final String END_OF_CERT = "-----END CERTIFICATE-----";
    /**
     * Process-wide fallback API level. getAPILevel returns it only while the Knox flag is off, and
     * it stays 0 until setKnoxVersion is called.
     */
    private static int knoxVersionInt = 0;
    /**
     * Process-wide gate, false by default. Until setKnoxSupport(true) is called, getFirewall
     * returns null and every static helper that checks it returns its negative or false result
     * without calling the SDK.
     */
    private static AtomicBoolean knoxSupported = new AtomicBoolean(false);
    /**
     * Success code shared by the int-returning methods. The negative constants below are the
     * failure codes listed in each method's header comment.
     */
    private static final int NO_ERROR = 0;
    public static final int ERROR_DEFAULT = -1;
    private final int GET_FW_RULES_SECURITY_EXCEPTION = -17;
    private final int INSTALL_SSL_GENERAL_ERROR = -18;
    private final int UNINSTALL_SSL_GENERAL_ERROR = -19;
    private final int INSTALL_SSL_SECURITY_EXCEPTION = -20;
    private final int UNINSTALL_SSL_SECURITY_EXCEPTION = -21;
    private final int INSTALL_SSL_KEYSTORE_UNINITIALIZED = -22;
    private final int INSTALL_PROTECT_SECURITY = -23;
    private final int REROUTERULES_ENABLE_ERROR = -24;
    private final int REROUTERULES_CLEAR_ERROR = -25;
    private final int INVALID_PORT = -26;
    private final int REROUTERULES_DISABLE_ERROR = -27;
    private final int REROUTERULES_FIREWALL_ERR = -28;
    private final int GET_FW_RULES_FIREWALL_ERR = -29;
    private final int REROUTERULES_EXCEPTION_ERR = -30;
    private final int REROUTERULES_ADD_FAILURE = -32;
    /**
     * Returned before any firewall or keystore call whenever isDevAdmActive reports the admin
     * component as inactive.
     */
    private static final int NO_ADMIN_ERROR = -119;
    public static final int KNOX_LICENSE_ERROR_NONE = 0;
    /**
     * Same value as the license status that getString maps to "License disagreed".
     */
    public static final int ERROR_USER_DISAGREES_LICENSE_AGREEMENT = 601;

    //validates if Firewall is created or not!
    private Firewall _firewall = null;
    /**
     * Fetched once in the constructor. isDevAdmActive treats a null value as an inactive admin.
     */
    private EnterpriseDeviceManager enterpriseDeviceManager = null;
    private Context context;
    /**
     * The admin component passed to isAdminActive by isDevAdmActive, and through it by
     * getFirewall.
     */
    private ComponentName componentName;

    private final int MAX_REROUTE_RULES_IN_ONE_BATCH = 200;
    /**
     * Public names for license-status broadcast actions and extras. Nothing in this class reads
     * them, so callers use them to register for or parse those broadcasts.
     */
    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    public static final String KNOX_EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.LICENSE_STATUS";
    public static final String KNOX_EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    public static final String KNOX_ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";

    /**
     * Gets the device manager right away, but the Firewall is created later, on first use through
     * getFirewall. The Knox API level is logged only for diagnostics.
     */
    public KnoxApiInteractor(Context context, ComponentName componentName) {
        this.context = context;

        Log.d(TAG, "EnterpriseDeviceManager.KNOX_VERSION_CODES.getApiLevel() : " +
                EnterpriseDeviceManager.getAPILevel());
        this.enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
        this.componentName = componentName;
    }

    /**
     * Value stored by setKnoxVersion. getAPILevel falls back to it when Knox support has not been
     * flagged.
     */
    public static int getKnoxVersion() {
        return knoxVersionInt;
    }

    /**
     * Writes a plain static field, not the atomic flag, so visibility across threads is not
     * guaranteed.
     */
    public static void setKnoxVersion(int knoxVersion) {
        KnoxApiInteractor.knoxVersionInt = knoxVersion;
    }

    /**
     * Logs the rule count and each rule with its zero-based index. The rule type only chooses the
     * label: any type other than REDIRECT is logged as "Exception".
     */
    private void printRule(List<FirewallRule> rules, FirewallRule.RuleType ruleType) {
        String ruleTypeStr = (ruleType == FirewallRule.RuleType.REDIRECT) ? "Redirect" : "Exception";
        Log.d(TAG, "Number of rules = " + rules.size()+" for type : "+ruleTypeStr);
        int i = 0;
        for (FirewallRule rule : rules) {
            Log.d(TAG, ruleTypeStr+" rule (" + i + ")" + rule.toString());
            i++;
        }
    }

    /**
     * Array overload of the list version above, used for the rule arrays that Firewall.getRules
     * returns.
     */
    private void printRule(FirewallRule[] rules, FirewallRule.RuleType ruleType) {
        String ruleTypeStr = (ruleType == FirewallRule.RuleType.REDIRECT) ? "Redirect" : "Exception";
        Log.d(TAG, "Number of rules = " + rules.length+" for type : "+ruleTypeStr);
        int i = 0;
        for (FirewallRule rule : rules) {
            Log.d(TAG, ruleTypeStr+" rule (" + i + ") " + rule.toString());
            i++;
        }
    }

    /*
        * Rule type masks used with the firewall: 4 = redirect, 8 = redirect exception, 15 = all rules.
        *
        * @return: This API returns int value. Value of 0 or more indicates number of Reroute Rules currently set.
        *       Error messages
        *       -28 : Indicates error while getting FW Instance
        *       -25 : Indicates error while clearing existing reroute rules
        *       -32 : Indicates error while adding reroute rules
        *       -30 : Indicates error while adding exception rules or other exception
        *       -24 : Indicates error while enabling FW
        *       -27 : Indicates error while disabling FW
        * */
    public synchronized int setRerouteRules(
            List<FirewallRule> rerouteRules,
            List<FirewallRule> exceptionRules,
            boolean clearExistingRules) {

        // Makes sure _firewall is populated before the null check inside the try. On first use
        // getFirewall may also switch the firewall on, which affects the enabled state read
        // further down.
        getFirewall();
        Log.i(TAG, "setRerouteRulesV2 is called. ClearExisting: ("+clearExistingRules+" )");

        // These null checks only feed the log. The null or non-null state of the two lists is what
        // picks the branch further down.
        if (rerouteRules != null) {
            printRule(rerouteRules, FirewallRule.RuleType.REDIRECT);
        } else {
            Log.d(TAG, "rerouteRules is null!");
        }
        if (exceptionRules != null) {
            printRule(exceptionRules, FirewallRule.RuleType.REDIRECT_EXCEPTION);
        } else {
            Log.d(TAG, "exceptionRules is null!");
        }

        try {
            // _firewall stays null when the Knox flag is off or the admin is inactive, so the
            // method returns -28 without touching any rules.
            if (_firewall == null) {
                Log.e(TAG, "setRerouteRules - getFirewall error");
                return REROUTERULES_FIREWALL_ERR;
            }

            // Snapshot of the rules before any change, read only for logging. The returned count
            // comes from a query made after the changes.
            FirewallRule[] existingRerouteRules = _firewall.getRules(4, FirewallRule.Status.ENABLED);
            FirewallRule[] existingExceptionRules = _firewall.getRules(8, FirewallRule.Status.ENABLED);

            if (existingRerouteRules != null) {
                Log.d(TAG, existingRerouteRules.length + " existing iptables redirect rules");
                printRule(existingRerouteRules, FirewallRule.RuleType.REDIRECT);
            }
            if (existingExceptionRules != null) {
                printRule(existingExceptionRules, FirewallRule.RuleType.REDIRECT_EXCEPTION);
                Log.d(TAG, existingExceptionRules.length + " existing iptables redirect exception rules");
            }

            // Holds the last failure code seen. Later failures overwrite earlier ones: a clear
            // failure (-25) followed by a failed reroute add ends as -32.
            int retVal = NO_ERROR;
            FirewallResponse[] response = null;

            // Mask 15 clears all rule types. A null response or any FAILED entry sets -25, but the
            // method keeps going and still adds the new rules.
            if (clearExistingRules) {
                response = _firewall.clearRules(15);
                if (response != null) {
                    for (FirewallResponse resp1 : response) {
                        Log.d(TAG, "Clear rules response: Result: " + resp1.getResult().name() + " Message: " + resp1.getMessage());
                        if (resp1.getResult() == FirewallResponse.Result.FAILED) {
                            Log.e(TAG, "Failed to remove existing rules!");
                            retVal = REROUTERULES_CLEAR_ERROR;
                        }
                    }
                } else {
                    Log.e(TAG, "Failed to remove existing rules!");
                    retVal = REROUTERULES_CLEAR_ERROR;
                }
            }

            // Read after clearing and after getFirewall may have enabled the firewall. This value
            // alone decides whether the end of the method enables or disables it.
            boolean firewallEnabled = _firewall.isFirewallEnabled();
            Log.d(TAG, "Firewall enabled status: " + firewallEnabled);

            // Both lists null means "turn redirection off". A failed disable gives -27, but a null
            // response from enableFirewall is only logged and leaves retVal unchanged.
            if ((rerouteRules == null) && (exceptionRules == null)) {
                //If both reroute and exception rules are null then disable the firewall
                if (firewallEnabled) {
                    FirewallResponse disableFWResp = _firewall.enableFirewall(false);
                    if (disableFWResp != null) {
                        Log.d(TAG, "Disable firewall response: Result: " + disableFWResp.getResult().name() + " Message: " + disableFWResp.getMessage());
                        if (disableFWResp.getResult() == FirewallResponse.Result.FAILED) {
                            Log.e(TAG, "Failed to disable firewall! Error: " + disableFWResp.getErrorCode().name());
                            retVal = REROUTERULES_DISABLE_ERROR;
                        } else {
                            Log.e(TAG, "Firewall disabled successfully!");
                        }
                    } else {
                        Log.e(TAG, "Failed to disable firewall!");
                    }
                } else {
                    Log.d(TAG, "Skipping disabling Firewall as its already disabled!");
                }
            } else {
                // Holds the error code of the most recent failed response in the current batch. It
                // is reset to NO_ERROR before the exception batch starts.
                FirewallResponse.ErrorCode errorCode = FirewallResponse.ErrorCode.NO_ERROR;

                int rulesTotal = 0;
                int rulesFailed = 0;
                int rulesInvalid = 0;
                int rulesAdded = 0;

                if (rerouteRules != null) {

                    // Turning the list into an array lets the loop pair response i with rule i,
                    // using rulesTotal as the shared index for the failure log.
                    FirewallRule[] rerouteRulesArray = rerouteRules.toArray(new FirewallRule[rerouteRules.size()]);
                    response = _firewall.addRules(rerouteRulesArray);
                    if (response != null) {
                        for (FirewallResponse resp1 : response) {
                            // INVALID_PARAMETER_ERROR only raises rulesInvalid and does not change
                            // retVal. Any other failure raises rulesFailed, which sets -32 after
                            // the loop. Example: three rules where only the second fails with
                            // INVALID_PARAMETER_ERROR gives invalid 1, failed 0, and retVal
                            // unchanged by this batch.
                            if (resp1.getResult() == FirewallResponse.Result.FAILED) {
                                Log.e(TAG, "Failed to add FW reroute rule: " + rerouteRulesArray[rulesTotal].getIpAddress() + ":" + rerouteRulesArray[rulesTotal].getPortNumber() + ";" + rerouteRulesArray[rulesTotal].getTargetIpAddress() + ":" + rerouteRulesArray[rulesTotal].getTargetPortNumber() + ";" + rerouteRulesArray[rulesTotal].getApplication().getPackageName() + ";" + rerouteRulesArray[rulesTotal].getProtocol().name() + " Error: " + resp1.getErrorCode().name());
                                errorCode = resp1.getErrorCode();
                                if (errorCode == FirewallResponse.ErrorCode.INVALID_PARAMETER_ERROR) {
                                    rulesInvalid++;
                                } else {
                                    rulesFailed++;
                                }
                            }
                            // errorCode keeps the last failure's code for the rest of the batch,
                            // so rulesAdded stops growing after the first failed response. It only
                            // feeds the summary log.
                            if (errorCode == FirewallResponse.ErrorCode.NO_ERROR) {
                                rulesAdded++;
                            }
                            rulesTotal++;
                        }
                    } else {
                        // A null response from addRules counts as a whole-batch failure (-32) even
                        // though no per-rule counters change.
                        Log.e(TAG, "Failed to add FW reroute rule");
                        retVal = REROUTERULES_ADD_FAILURE;
                    }
                    if (rulesFailed > 0) {
                        retVal = REROUTERULES_ADD_FAILURE;
                    }

                    Log.d(TAG, "Redirect Firewall Rules total : " + rulesTotal + ", added success : " + rulesAdded + ", invalid : " + rulesInvalid + ", failed : " + rulesFailed);

                    // Counters reset so that the exception batch logs its own totals rather than
                    // adding to the reroute batch's numbers.
                    rulesTotal = 0;
                    rulesFailed = 0;
                    rulesInvalid = 0;
                    rulesAdded = 0;
                    errorCode = FirewallResponse.ErrorCode.NO_ERROR;
                }

                // Same counting as the reroute batch, but failures map to -30. Because retVal is
                // overwritten, a -30 here replaces a -32 from the reroute batch.
                if (exceptionRules != null) {

                    FirewallRule[] exceptionRulesArray = exceptionRules.toArray(new FirewallRule[exceptionRules.size()]);
                    response = _firewall.addRules(exceptionRulesArray);
                    if (response != null) {
                        for (FirewallResponse resp1 : response) {
                            if (resp1.getResult() == FirewallResponse.Result.FAILED) {
                                Log.e(TAG, "Failed to add FW redirect exception rule: " + exceptionRulesArray[rulesTotal].getIpAddress() + ":" + exceptionRulesArray[rulesTotal].getPortNumber() + ";" + exceptionRulesArray[rulesTotal].getApplication().getPackageName() + ";" + exceptionRulesArray[rulesTotal].getProtocol().name() + " Error: " + resp1.getErrorCode().name());
                                errorCode = resp1.getErrorCode();
                                if (errorCode == FirewallResponse.ErrorCode.INVALID_PARAMETER_ERROR) {
                                    rulesInvalid++;
                                } else {
                                    rulesFailed++;
                                }
                            }
                            if (errorCode == FirewallResponse.ErrorCode.NO_ERROR) {
                                rulesAdded++;
                            }
                            rulesTotal++;
                        }
                    } else {
                        Log.e(TAG, "Failed to add FW redirect exceptions!");
                        retVal = REROUTERULES_EXCEPTION_ERR;
                    }
                    if (rulesFailed > 0) {
                        retVal = REROUTERULES_EXCEPTION_ERR;
                    }
                    Log.d(TAG, "Exception Firewall Rules total : " + rulesTotal + ", added success : " + rulesAdded + ", invalid : " + rulesInvalid + ", failed : " + rulesFailed);
                }

                // The firewall was off. It is switched on only if neither add batch failed. A
                // clear failure (-25) alone does not block enabling, and a failed enable gives
                // -24.
                if(!firewallEnabled) {
                    if(retVal == REROUTERULES_ADD_FAILURE || retVal == REROUTERULES_EXCEPTION_ERR) {
                        Log.d(TAG, "Skipping enabling firewall as adding reroute rules or exceptions rules failed!");
                    } else {
                        FirewallResponse enableFWResp = _firewall.enableFirewall(true);
                        if (enableFWResp != null) {
                            Log.d(TAG, "Enable firewall response: Result: " + enableFWResp.getResult().name() + " Message: " + enableFWResp.getMessage());
                            if (enableFWResp.getResult() == FirewallResponse.Result.FAILED) {
                                Log.e(TAG, "Failed to enable firewall! Error: " + enableFWResp.getErrorCode().name());
                                retVal = REROUTERULES_ENABLE_ERROR;
                            } else {
                                Log.e(TAG, "Firewall enabled successfully!");
                            }
                        } else {
                            Log.e(TAG, "Failed to enable firewall!");
                        }
                    }
                } else {
                    // Firewall is already enabled, so as adding new re-route rules failed, then disable the firewall
                    if(retVal == REROUTERULES_ADD_FAILURE || retVal == REROUTERULES_EXCEPTION_ERR) {
                        Log.d(TAG, "Disabling firewall as adding reroute rules or exceptions rules failed!");
                        // The firewall was already on and a batch failed, so it is switched off. A
                        // failed disable changes the result to -27, replacing the add error.
                        FirewallResponse disableFWResp = _firewall.enableFirewall(false);
                        if (disableFWResp != null) {
                            Log.d(TAG, "Disable firewall response: Result: " + disableFWResp.getResult().name() + " Message: " + disableFWResp.getMessage());
                            if (disableFWResp.getResult() == FirewallResponse.Result.FAILED) {
                                Log.e(TAG, "Failed to disable firewall! Error: " + disableFWResp.getErrorCode().name());
                                retVal = REROUTERULES_DISABLE_ERROR;
                            } else {
                                Log.e(TAG, "Firewall disabled successfully!");
                            }
                        } else {
                            Log.e(TAG, "Failed to disable firewall!");
                        }
                    } else {
                        Log.d(TAG, "Skipping enabling Firewall as its already enabled!");
                    }
                }

                // Logged only. The return value comes from the second query after this block,
                // which also runs in the disable-only branch.
                FirewallRule[] currentRules = _firewall.getRules(4, FirewallRule.Status.ENABLED);
                if (currentRules != null) {
                    printRule(currentRules, FirewallRule.RuleType.REDIRECT);
                }
                FirewallRule[] currentExceptionRules = _firewall.getRules(8, FirewallRule.Status.ENABLED);
                if (currentExceptionRules != null) {
                    printRule(currentExceptionRules, FirewallRule.RuleType.REDIRECT_EXCEPTION);
                }
            }

            // Queried after every branch so the return value shows what is actually enforced, not
            // what was requested.
            FirewallRule[] currentRules = _firewall.getRules(4, FirewallRule.Status.ENABLED);
            FirewallRule[] currentExceptionRules = _firewall.getRules(8, FirewallRule.Status.ENABLED);

            if (currentRules != null) {
                Log.d(TAG, currentRules.length + " current iptables redirect rules");
            }
            if (currentExceptionRules != null) {
                Log.d(TAG, currentExceptionRules.length + " current iptables redirect exception rules");
            }

            // A negative code takes precedence. Otherwise only enabled redirect rules are counted,
            // not exception rules. Example: three redirect and three exception rules added cleanly
            // returns 3.
            if(retVal < 0) {
                return retVal;
            } else if(currentRules != null) {
                return currentRules.length;
            } else {
                return 0;
            }
        }catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "setRerouteRules SecurityException: "+e);
            return REROUTERULES_EXCEPTION_ERR;
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "setRerouteRules SecurityException: "+e);
            return REROUTERULES_EXCEPTION_ERR;
        }catch (NoSuchMethodError e) {
            Log.v(TAG, "Got error while calling setRerouteRules api.");
            e.printStackTrace();
            return REROUTERULES_EXCEPTION_ERR;
        }
    }

    /*
        * @return: This API returns int value. Value of 0 or more indicates number of Reroute Rules still set.
        *       Error messages
        *       -28 : Indicates error while getting FW Instance
        *       -25 : Indicates error while clearing existing reroute rules
        *       -30 : Indicates other exception
        *       -27 : Indicates error while disabling FW
        * */
    public synchronized int removeRerouteRulesFast() {

        // Removes all redirection without building new rules: clear everything, then switch the
        // firewall off if it is on.
        try {

            // On first use getFirewall may switch the firewall on, and the block below then
            // switches it off again.
            if (getFirewall() == null) {
                Log.e(TAG, "removeRerouteRulesFast - getFirewall error");
                return REROUTERULES_FIREWALL_ERR;
            }

            FirewallResponse[] response = null;

            int retVal = NO_ERROR;
            // 15 clears all rule types
            response = _firewall.clearRules(15);
            // A clear failure is recorded as -25, but the method still goes on to disable the
            // firewall.
            if (response != null) {
                for (FirewallResponse resp1 : response) {
                    Log.d(TAG, "removeRerouteRulesFast Clear rules response: Result: " + resp1.getResult().name() + " Message: " + resp1.getMessage());
                    if (resp1.getResult() == FirewallResponse.Result.FAILED) {
                        Log.e(TAG, "removeRerouteRulesFast Failed to remove existing rules!");
                        retVal = REROUTERULES_CLEAR_ERROR;
                    }
                }
            } else {
                Log.e(TAG, "removeRerouteRulesFast Failed to remove existing rules!");
                retVal = REROUTERULES_CLEAR_ERROR;
            }

            boolean firewallEnabled = _firewall.isFirewallEnabled();
            Log.d(TAG, "removeRerouteRulesFast Firewall enabled status: " + firewallEnabled);

            // A failed disable gives -27 and replaces an earlier -25. A null response is only
            // logged.
            if (firewallEnabled) {
                FirewallResponse disableFWResp = _firewall.enableFirewall(false);
                if (disableFWResp != null) {
                    Log.d(TAG, "Disable firewall response: Result: " + disableFWResp.getResult().name() + " Message: " + disableFWResp.getMessage());
                    if (disableFWResp.getResult() == FirewallResponse.Result.FAILED) {
                        Log.e(TAG, "Failed to disable firewall! Error: " + disableFWResp.getErrorCode().name());
                        retVal = REROUTERULES_DISABLE_ERROR;
                    } else {
                        Log.e(TAG, "Firewall disabled successfully!");
                    }
                } else {
                    Log.e(TAG, "Failed to disable firewall!");
                }
            } else {
                Log.d(TAG, "Skipping disabling Firewall as its already disabled!");
            }

            // Read after clearing. With no error recorded, a non-zero count returned here means
            // redirect rules survived the clear.
            FirewallRule[] currentRules = _firewall.getRules(4, FirewallRule.Status.ENABLED);
            FirewallRule[] currentExceptionRules = _firewall.getRules(8, FirewallRule.Status.ENABLED);
            if (currentRules != null) {
                Log.d(TAG, currentRules.length + " current iptables redirect rules");
            }
            if (currentExceptionRules != null) {
                Log.d(TAG, currentExceptionRules.length + " current iptables redirect exception rules");
            }

            // Same return rule as setRerouteRules: a negative code first, otherwise the number of
            // enabled redirect rules.
            if (retVal < 0) {
                return retVal;
            } else if (currentRules != null) {
                return currentRules.length;
            } else {
                return 0;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "setRerouteRules SecurityException: " + e);
            return REROUTERULES_EXCEPTION_ERR;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "setRerouteRules SecurityException: " + e);
            return REROUTERULES_EXCEPTION_ERR;
        } catch (NoSuchMethodError e) {
            Log.v(TAG, "Got error while calling setRerouteRules api.");
            e.printStackTrace();
            return REROUTERULES_EXCEPTION_ERR;
        }
    }

    /*
     * This method is to get reroute rule count.
     * @return: This API returns int value. Value of 0 or more indicates number of redirect and exception rules.
     *       Error messages
     *       -119 : Indicates device admin not active
     *       -29 : Indicates error while getting FW Instance
     *       -17 : Indicates other exception
     * */
    public synchronized int getFwRulesCount() {
        Log.i(TAG, "getFwRulesCount is called.");
        // The admin check comes before getFirewall, so an inactive admin gives -119 rather than
        // -29.
        if (!isDevAdmActive()) {
            Log.v(TAG, "Device Admin not active!");
            return NO_ADMIN_ERROR;
        }
        try {
            // Still null when the Knox flag is off, even though the admin is active.
            if (getFirewall() == null) {
                Log.e(TAG, "getFwRulesCount - getFirewall error");
                return GET_FW_RULES_FIREWALL_ERR;
            }

            FirewallRule[] existingRerouteRules = _firewall.getRules(4, FirewallRule.Status.ENABLED);
            FirewallRule[] existingExceptionRules = _firewall.getRules(8, FirewallRule.Status.ENABLED);
            int numRerouteRules = 0;
            int numExceptionRules = 0;
            // A null array from getRules counts as zero rules.
            if(existingRerouteRules != null) {
                numRerouteRules = existingRerouteRules.length;
            }
            if(existingExceptionRules != null) {
                numExceptionRules = existingExceptionRules.length;
            }
            Log.d(TAG, numRerouteRules + " iptables redirect rules");
            Log.d(TAG, numExceptionRules + " iptables redirect rules");
            // Unlike setRerouteRules, this total includes exception rules. Example: three redirect
            // plus three exception rules returns 6.
            return (numRerouteRules + numExceptionRules);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getFwRulesCount Exception: " + e);
            return GET_FW_RULES_SECURITY_EXCEPTION;
        }
    }

    /*
     * This API is used to add the Reroute rules for the specified app
     * @return: This API returns int value 0 if successful.
     *       Error messages
     *       -28 : Indicates error while getting FW Instance
     *       -26 : Indicates negative value for TCP Port
     *       -129 : Indicates missing package name
     *       -1 : Indicates error while applying the rules
     * */
    public synchronized int addFwRulesForApp(String package_name, int tcp_port) {
        Log.i(TAG, "addFwRuleForApp is called.");
        int retVal = NO_ERROR;
        // One slot for the HTTP rule and one for the HTTPS rule. The success check below reads
        // both response slots.
        FirewallRule[] fwrules = new FirewallRule[2];
        FirewallResponse[] response = null;

        // The firewall check runs before the argument checks, so -28 takes precedence over -26 and
        // -129.
        if (getFirewall() == null) {
            Log.e(TAG, "addFwRuleForApp - getFirewall error");
            return REROUTERULES_FIREWALL_ERR;
        }

        // Only negative ports are rejected, so 0 or any positive value is accepted and written as
        // the target port.
        if (tcp_port < 0) {
            Log.d(TAG, "Error: Negative tcp_port: " + tcp_port);
            return INVALID_PORT;
        }

        // Counted only for the log. Existing rules are left in place and the new pair is added
        // beside them.
        FirewallRule[] existingRerouteRules = _firewall.getRules(4, FirewallRule.Status.ENABLED);
        int numRerouteRules = 0;
        if (existingRerouteRules != null) {
            numRerouteRules = existingRerouteRules.length;
        }

        Log.d(TAG, numRerouteRules + " iptables redirect rules");

        // Rejects null or empty names with -129, a code that has no named constant.
        if (package_name == null || package_name.equals("")) {
            Log.e(TAG, "package_name can't be null");
            return -129;
        } else {

            FirewallRule fwrule1 = new FirewallRule(FirewallRule.RuleType.REDIRECT, Firewall.AddressType.IPV4);
            fwrule1.setIpAddress("*");
            fwrule1.setPortNumber("80");  //http port
            fwrule1.setTargetIpAddress("127.0.0.1");
            fwrule1.setTargetPortNumber(String.valueOf(tcp_port));
            fwrule1.setProtocol(Firewall.Protocol.TCP);
            fwrule1.setPortLocation(Firewall.PortLocation.REMOTE);
            fwrule1.setApplication(new AppIdentity(package_name, null));
            fwrules[0] = fwrule1;

            // Same redirect for port 443, except that the port location is not set on this rule.
            FirewallRule fwrule2 = new FirewallRule(FirewallRule.RuleType.REDIRECT, Firewall.AddressType.IPV4);
            fwrule2.setIpAddress("*");
            fwrule2.setPortNumber("443");  //https port
            fwrule2.setTargetIpAddress("127.0.0.1");
            fwrule2.setTargetPortNumber(String.valueOf(tcp_port));
            fwrule2.setProtocol(Firewall.Protocol.TCP);
            fwrule2.setApplication(new AppIdentity(package_name, null));
            fwrules[1] = fwrule2;

            // Only adds rules and clears nothing, so calling this twice for the same app and port
            // asks the firewall to add the same pair again.
            response = _firewall.addRules(fwrules);

            // Returns 0 only if both responses report SUCCESS. A null response, or either entry
            // failing, gives -1, and the failure case logs both messages.
            if (response != null && (response[0].getResult() == FirewallResponse.Result.SUCCESS) && (response[1].getResult() == FirewallResponse.Result.SUCCESS)) {
                retVal = NO_ERROR;
            } else if (response == null) {
                retVal = KnoxApiInteractor.ERROR_DEFAULT;
                Log.e(TAG, "(addFwRulesForApp)  Error while applying the rules");
            } else {
                retVal = KnoxApiInteractor.ERROR_DEFAULT;
                Log.e(TAG, "(addFwRulesForApp)  Error while applying the rules " + "(0) " + response[0].getMessage() + "(1) " + response[1].getMessage());
            }

            return retVal;
        }
    }

    /*
     * This API is used to install the given certificates, or the bundled root certificate if none is given.
     * @return: This API returns int value 0 if successful
     *       Error messages
     *       -119 : Indicates device admin not active
     *       -18 : Indicates general error
     *       -22 : Indicates keystore is uninitialized
     *       -20 : Indicates other exception
     * */
    public synchronized int installLandetoSSLRootCerts(String cert) {
        // -18 is kept when the storage status is neither 1 nor 3, and when any single certificate
        // fails to install.
        int retVal = INSTALL_SSL_GENERAL_ERROR;

        // cert must be non-null, because isEmpty is called before the try. An empty string selects
        // the bundled asset, and any other text is parsed as one or more PEM blocks.
        boolean inputCert = !cert.isEmpty();
        // Base alias. Each installed certificate gets a 1-based suffix: two PEM blocks become
        // "landeto_custom_root_certificate1" and "landeto_custom_root_certificate2", and the
        // bundled file becomes "landeto_root_certificate_2048_sha2561".
        String landetoRootCertName = inputCert ? "landeto_custom_root_certificate" : "landeto_root_certificate_2048_sha256";
        String certNickName = inputCert ? "custom root cert" : "landeto root 2048 sha256 cert";
        Log.i(TAG, "installLandetoSSLRootCerts is called for " + certNickName);

        // Checked after the names are built, so a null cert throws before this -119 path is
        // reached.
        if (!isDevAdmActive()) {
            Log.v(TAG, "Device Admin not active!");
            return NO_ADMIN_ERROR;
        }
        try {
            CertificateProvisioning certificateProvisioning = null;
            certificateProvisioning = enterpriseDeviceManager.getCertificateProvisioning();
            int credentialStorageStatus = certificateProvisioning.getCredentialStorageStatus();
            List<byte[]> myCertByteList = new ArrayList<>();

            // 1 = credential storage OK, 3 = keystore uninitialized
            if (credentialStorageStatus == 1) {
                if (inputCert) {
                    // Bad Base64 inside a block throws IllegalArgumentException, which the generic
                    // catch below turns into -20.
                    myCertByteList = getAllCertByteStream(cert);
                } else {
                    // getBytesArrayFromAssetsFile returns null if the asset cannot be read.
                    // installCert then logs the failure and returns false, so the result is -18.
                    myCertByteList.add(getBytesArrayFromAssetsFile("landeto_root_certificate_2048_sha256.crt"));
                }
                boolean isCertInstalled = true;
                StringBuilder landetoRootCertName_i = new StringBuilder();
                int importCertCount = 0;
                // Every certificate is attempted even after one fails. The non-short-circuit &
                // still calls installCert each time, while the flag stays false once any install
                // fails. An empty list leaves the flag true, so the result is 0.
                for (byte[] certByte : myCertByteList) {
                    landetoRootCertName_i.setLength(0);
                    landetoRootCertName_i.append(landetoRootCertName);
                    // Pre-increment, so the first suffix is 1, not 0.
                    landetoRootCertName_i.append(++importCertCount);
                    isCertInstalled = installCert(landetoRootCertName_i.toString(), certByte, certificateProvisioning) & isCertInstalled;
                    if (!isCertInstalled) {
                        Log.d(TAG, "Certificate installation failed : " + certNickName);
                    }
                }
                // With storage status 1 the result is 0 only when every install succeeded.
                retVal = isCertInstalled ? NO_ERROR : INSTALL_SSL_GENERAL_ERROR;
            } else if (credentialStorageStatus == 3) {
                // The only non-OK status with its own code (-22). Other statuses keep -18.
                Log.e(TAG, "Error installing " + certNickName + ". Error: KEYSTORE_UNINITIALIZED");
                retVal = INSTALL_SSL_KEYSTORE_UNINITIALIZED;
            } else {
                Log.e(TAG, "Error installing " + certNickName + ". Error: " + credentialStorageStatus);
            }
        }catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "installLandetoSSLRootCerts SecurityException: "+e);
            return INSTALL_SSL_SECURITY_EXCEPTION;
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "installLandetoSSLRootCerts SecurityException: "+e);
            return INSTALL_SSL_SECURITY_EXCEPTION;
        }catch (NoSuchMethodError e) {
            Log.v(TAG, "Got error while calling installLandetoSSLRootCerts api.");
            e.printStackTrace();
            return INSTALL_SSL_SECURITY_EXCEPTION;
        }
        return retVal;
    }

    /**
     * Splits on the BEGIN marker, removes both markers, trims and Base64-decodes each non-empty
     * piece. Example: "-----BEGIN CERTIFICATE-----\nAAA\n-----END CERTIFICATE-----\n-----BEGIN
     * CERTIFICATE-----\nBBB\n-----END CERTIFICATE-----" splits into an empty first piece, which is
     * skipped, and two pieces that reduce to "AAA" and "BBB".
     */
    private ArrayList<byte[]> getAllCertByteStream(String allCerts) {
        ArrayList<byte[]> certList = new ArrayList<>();
        // String.split takes a regex, but the marker contains only letters, spaces and hyphens,
        // which match themselves outside a character class.
        String[] certs = allCerts.split(BEGIN_OF_CERT);
        for (String cert : certs) {
            // Text before the first BEGIN marker is not skipped unless it is empty, so it is
            // decoded as a certificate too.
            if (!cert.isEmpty()) {
                cert = cert.replace(BEGIN_OF_CERT, "");
                cert = cert.replace(END_OF_CERT, "");
                cert = cert.trim();
                certList.add(Base64.decode(cert, Base64.DEFAULT));
            }
        }
        return certList;
    }

    /**
     * Returns true only when the SDK reports the certificate as installed. A null byte array, or a
     * failure loading the AndroidCAStore keystore, gives false.
     */
    private boolean installCert(String customCertName, byte[] certByte, CertificateProvisioning certificateProvisioning) {
        boolean isCertificateCreated = false;
        KeyStore androidCAStore;
        try {
            androidCAStore = KeyStore.getInstance("AndroidCAStore");
            // Loading happens before the install. A KeyStoreException, CertificateException,
            // NoSuchAlgorithmException or IOException here skips the install and returns false.
            androidCAStore.load(null);
            if (certByte != null) {
                // The return value of the SDK call is the only success signal. Other runtime
                // exceptions are not caught here and reach the caller's catch.
                isCertificateCreated = certificateProvisioning.installCertificateToKeystore("CERT", certByte,
                        customCertName, "", 5);

                if (isCertificateCreated) {
                    Log.i(TAG, customCertName + " installed successfully.");
                } else {
                    Log.e(TAG, "Error installing " + customCertName + ".");
                }
            } else {
                Log.e(TAG, "Error installing " + customCertName + ". Unable to read cert.");
            }
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException exception) {
            Log.e(TAG, "Error while install cert");
        }
        return isCertificateCreated;
    }

    /**
     * isCustom chooses which name to search certificate subjects for. It must match the cert
     * argument used to install: an empty string for false, text for true.
     */
    public synchronized int uninstallLandetoSSLRootCerts(boolean isCustom) {
        int retVal = UNINSTALL_SSL_GENERAL_ERROR;
        String landetoLegacyRootCertName = isCustom ? "landeto_custom_root_certificate" : "landeto_root_certificate_2048_sha256";
        String certNickname = isCustom ? "custom root cert" : "landeto root 2048 sha256 cert";
        Log.i(TAG, "uninstallLandetoSSLRootCerts is called for " +certNickname );
        // Checked before any keystore access, so an inactive admin gives -119.
        if (!isDevAdmActive()) {
            Log.v(TAG, "Device Admin not active!");
            return NO_ADMIN_ERROR;
        }
        try {
            CertificateProvisioning certificateProvisioning = enterpriseDeviceManager.getCertificateProvisioning();
            // A failure to load the AndroidCAStore keystore throws into the generic catch and
            // gives -21.
            KeyStore androidCAStore = KeyStore.getInstance("AndroidCAStore");
            androidCAStore.load(null);
            int credentialStorageStatus = certificateProvisioning.getCredentialStorageStatus();
            // 1 = credential storage OK, 3 = keystore uninitialized
            if (credentialStorageStatus == 1) {
                // Both credential types are searched in this order, each on its own. A match
                // removed from either one makes the result 0.
                Integer[] credentialsList = {4, 1};
                boolean canBeRemoved = false;
                CertificateInfo rootCertificateInfo = null;
                for (Integer credential : credentialsList) {
                    rootCertificateInfo = null;
                    // Matching is a substring test on the certificate's subject DN, not on the
                    // alias used at install time. Only the first match in each type is deleted per
                    // call.
                    List<CertificateInfo> certificatesList = certificateProvisioning.getCertificatesFromKeystore(credential);
                    for (CertificateInfo certificateInfo : certificatesList) {
                        final X509Certificate cert = (X509Certificate) certificateInfo.getCertificate();
                        String subjectDN = cert.getSubjectDN().toString();
                        if (subjectDN.contains(landetoLegacyRootCertName)) {
                            rootCertificateInfo = certificateInfo;
                            break;
                        }
                    }
                    // Nothing matched in this type, so move on to the next one. If neither type
                    // matches, the result stays -19.
                    if(rootCertificateInfo == null) {
                        Log.i(TAG, landetoLegacyRootCertName + " is not found which is asked to be un-installed");
                        continue;
                    }
                    // A failed delete is logged but does not overwrite a 0 already set by an
                    // earlier type.
                    canBeRemoved = certificateProvisioning.deleteCertificateFromKeystore(rootCertificateInfo, credential);
                    if (canBeRemoved) {
                        Log.i(TAG, certNickname + " uninstalled successfully.");
                        retVal = NO_ERROR;
                    } else {
                        Log.i(TAG, "Error uninstalling " + certNickname + ".");
                    }
                }
            } else if (credentialStorageStatus == 3){
                Log.e(TAG, "Error uninstalling " + certNickname + ". Error: KEYSTORE_UNINITIALIZED");
            } else {
                Log.e(TAG, "Error uninstalling " + certNickname + ". Error: " + credentialStorageStatus);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "uninstallLandetoSSLRootCerts SecurityException: " + e);
            return UNINSTALL_SSL_SECURITY_EXCEPTION;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "uninstallLandetoSSLRootCerts SecurityException: " + e);
            return UNINSTALL_SSL_SECURITY_EXCEPTION;
        } catch (NoSuchMethodError e) {
            Log.v(TAG, "Got error while calling uninstallLandetoSSLRootCerts api.");
            e.printStackTrace();
            return UNINSTALL_SSL_SECURITY_EXCEPTION;
        }
        return retVal;
    }

    /**
     * Removes the redirect rules for one package and target port by rebuilding the redirect rule
     * set without them. Redirect-exception rules are left untouched.
     */
    public synchronized int removeFwRulesForApp(String package_name, int tcp_port) {
        Log.i(TAG, "removeFwRulesForApp is called.");
        int retVal = NO_ERROR;
        try {
            // The firewall check comes first, then the port check, then the null package check, so
            // the codes take precedence in that order.
            if (getFirewall() == null) {
                Log.e(TAG, "removeFwRulesForApp - getFirewall error");
                return REROUTERULES_FIREWALL_ERR;
            }
            FirewallResponse[] response = null;

            if (tcp_port < 0) {
                Log.d(TAG, "Error: Negative tcp_port: " + tcp_port);
                return INVALID_PORT;
            }

            // Returns -1 for a null package. An empty name is allowed and matches only rules whose
            // package name is empty.
            if (package_name == null) {
                return -1;
            }
            FirewallRule[] existingRerouteRules = _firewall.getRules(4, FirewallRule.Status.ENABLED);
            int numRerouteRules = 0;
            if (existingRerouteRules != null) {
                numRerouteRules = existingRerouteRules.length;
            }
            Log.d(TAG, "redirect rules before removal for app : " + package_name +
                    ", are : " + numRerouteRules);
            List<FirewallRule> valid_rules = new ArrayList<>();
            if(existingRerouteRules != null) {
                // A rule is kept if its package differs, ignoring case, or its target port
                // differs. Example: removing ("com.a", 8080) keeps com.a→9090 and com.b→8080 and
                // drops com.a→8080.
                for (FirewallRule exsFwRule : existingRerouteRules) {
                    if (!exsFwRule.getApplication().getPackageName().equalsIgnoreCase(package_name) ||
                            !exsFwRule.getTargetPortNumber().equalsIgnoreCase(String.valueOf(tcp_port))) {
                        // Copies are rebuilt with TCP and the REMOTE port location whatever the
                        // original rule had. The source IP, port, target and application are
                        // carried over.
                        FirewallRule newFwRule = new FirewallRule(exsFwRule.getRuleType(), exsFwRule.getAddressType());
                        newFwRule.setIpAddress(exsFwRule.getIpAddress());
                        newFwRule.setPortNumber(exsFwRule.getPortNumber());
                        newFwRule.setTargetIpAddress(exsFwRule.getTargetIpAddress());
                        newFwRule.setTargetPortNumber(exsFwRule.getTargetPortNumber());
                        newFwRule.setProtocol(Firewall.Protocol.TCP);
                        newFwRule.setPortLocation(Firewall.PortLocation.REMOTE);
                        newFwRule.setApplication(exsFwRule.getApplication());
                        valid_rules.add(newFwRule);
                    }
                }
            }

            // Clears every redirect rule (mask 4) before adding back the kept copies. The response
            // of the clear is not checked.
            _firewall.clearRules(4);
            // With nothing to keep, addRules is not called and the zero-length array makes the
            // method return 0.
            response = valid_rules.isEmpty() ? new FirewallResponse[0]
                    : _firewall.addRules(valid_rules.toArray(new FirewallRule[valid_rules.size()]));
            Log.d(TAG, "redirect rules post removal : " + (response != null ? response.length : 0));

            // A null response from addRules gives -32.
            if(response == null) {
                retVal = REROUTERULES_ADD_FAILURE;
            }
            if(retVal < 0) {
                return retVal;
            } else {
                // Number of responses, which is the number of rules re-added, whatever each
                // response's result.
                return response.length;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "removeFwRulesForApp SecurityException: " + e);
            return REROUTERULES_EXCEPTION_ERR;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "removeFwRulesForApp SecurityException: " + e);
            return REROUTERULES_EXCEPTION_ERR;
        } catch (NoSuchMethodError e) {
            Log.v(TAG, "Got error while calling removeFwRulesForApp api.");
            e.printStackTrace();
            return REROUTERULES_EXCEPTION_ERR;
        }
    }

    /*
     * This API is used to Protect the certain apps from EDM
     * @return: This API returns int value 0 if successful
     *       Error messages
     *       -23 : Indicates error while protecting the app
     * */
    private synchronized int protectLandetoApp(String packageName) {
        Log.i(TAG, "protectZApp is called. " + packageName);
        int retVal;
        // An inactive admin gives -119, which the static wrapper turns into false.
        if (!isDevAdmActive()) {
            Log.v(TAG, "Device Admin not active!");
            return NO_ADMIN_ERROR;
        }
        // Fetched outside the try, so an exception thrown while getting the policy is not turned
        // into -23.
        ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();
        List<String> applist = new ArrayList<>();
        applist.add(packageName);

        try {
            retVal = NO_ERROR;
            // The return values of these two calls are not checked. Only an exception from them
            // changes the result.
            enterpriseDeviceManager.setAdminRemovable(false);
            appPolicy.setApplicationUninstallationDisabled(packageName);

            // Each blacklist step is attempted and logged on its own. A false return is only
            // logged, so the method still returns 0.
            if (appPolicy != null && appPolicy.addPackagesToForceStopBlackList(applist)) {
                Log.d(TAG, "addPackagesToForceStopBlackList Success.");
            } else {
                Log.e(TAG, "addPackagesToForceStopBlackList Failure.");
            }

            if (appPolicy != null && appPolicy.addPackagesToClearCacheBlackList(applist)) {
                Log.d(TAG, "addPackagesToClearCacheBlackList Success.");
            } else {
                Log.e(TAG, "addPackagesToClearCacheBlackList Failure.");
            }

            if (appPolicy != null && appPolicy.addPackagesToClearDataBlackList(applist)) {
                Log.d(TAG, "addPackagesToClearDataBlackList Success.");
            } else {
                Log.e(TAG, "addPackagesToClearDataBlackList Failure.");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "protectZApp SecurityException: "+e);
            return INSTALL_PROTECT_SECURITY;
        } catch (Exception e) {
            Log.e(TAG, "protectZApp SecurityException: "+e);
            return INSTALL_PROTECT_SECURITY;
        }catch (NoSuchMethodError e) {
            Log.v(TAG, "Got error while calling EDM protect apis.");
            e.printStackTrace();
            return INSTALL_PROTECT_SECURITY;
        }
        return retVal;
    }

    /**
     * Reverses protectLandetoApp: the admin becomes removable again, uninstall is allowed, and the
     * package is taken off the three blacklists.
     */
    public synchronized int unprotectLandetoApp(String packageName) {
        Log.i(TAG, "unprotectZApp is called.." + packageName);
        int retVal;
        if (!isDevAdmActive()) {
            Log.v(TAG, "Device Admin not active!");
            return NO_ADMIN_ERROR;
        }
        ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();
        List<String> applist =  new ArrayList<>();
        applist.add(packageName);

        try {
            retVal = NO_ERROR;
            // As in protect, only exceptions from these calls affect the result, not their return
            // values.
            enterpriseDeviceManager.setAdminRemovable(true);
            appPolicy.setApplicationUninstallationEnabled(packageName);

            // A false return is only logged, and the method still returns 0.
            if (appPolicy != null && appPolicy.removePackagesFromForceStopBlackList(applist)) {
                Log.d(TAG, "removePackagesToForceStopBlackList V2 Success.");
            } else {
                Log.e(TAG, "removePackagesToForceStopBlackList Failure.");
            }

            if (appPolicy != null && appPolicy.removePackagesFromClearCacheBlackList(applist)) {
                Log.d(TAG, "removePackagesToClearCacheBlackList V2 Success.");
            } else {
                Log.e(TAG, "removePackagesToClearCacheBlackList Failure.");
            }

            if (appPolicy != null && appPolicy.removePackagesFromClearDataBlackList(applist)) {
                Log.d(TAG, "removePackagesToClearDataBlackList V2 Success.");
            } else {
                Log.e(TAG, "removePackagesToClearDataBlackList Failure.");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "protectZApp SecurityException: "+e);
            return 37;
        } catch (Exception e) {
            Log.e(TAG, "protectZApp SecurityException: "+e);
            return 37;
        }catch (NoSuchMethodError e) {
            Log.v(TAG, "Got error while calling EDM protect apis.");
            e.printStackTrace();
            return 37;
        }
        return retVal;
    }

    /**
     * Reads a whole asset into memory in 16 KiB chunks. Example: a 40,000-byte file is read as
     * 16384, 16384 and 7232 bytes before read returns -1. Returns null if the asset cannot be
     * opened or read.
     */
    private byte[] getBytesArrayFromAssetsFile(String assetFileName) {
        AssetManager assetManager = context.getAssets();
        ByteArrayOutputStream bos = null;
        InputStream is = null;
        try {
            is = assetManager.open(assetFileName);
            bos = new ByteArrayOutputStream();
            if (is != null) {
                byte[] readBuffer = new byte[16 * 1024];
                int bytesRead = 0;

                // Reads until end of stream (-1). Each chunk is written using the count actually
                // read, so a short last read adds no stale bytes.
                while ((bytesRead = is.read(readBuffer, 0, readBuffer.length)) != -1) {
                    bos.write(readBuffer, 0, bytesRead);
                }
                bos.flush();
                byte[] certsBytes = bos.toByteArray();
                return certsBytes;
            } else {
                Log.e(TAG, "Not able to get input stream for file name id: " + assetFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Treats a missing device manager as inactive. Otherwise it asks whether this instance's
     * componentName is an active admin.
     */
    private boolean isDevAdmActive() {
        if(enterpriseDeviceManager == null) {
            return false;
        } else if(enterpriseDeviceManager != null) {
            return enterpriseDeviceManager.isAdminActive(componentName);
        }
        return false;
    }

    /**
     * Creates the Firewall only once per instance, and only when the Knox flag is on and the admin
     * is active. A cached instance is returned afterwards without checking either condition again.
     */
    private Firewall getFirewall() {

        if (_firewall == null) {
            if (isKnoxSupported() && isDevAdmActive()) {
                _firewall = enterpriseDeviceManager.getFirewall();
                boolean isEnabled = _firewall.isFirewallEnabled();

                // A newly obtained firewall that is off is switched on right away. A FAILED
                // response or a SecurityException is only logged, and the Firewall is still
                // returned.
                if (isEnabled) {
                    Log.d(TAG, "Firewall is enabled");
                } else {

                    try {
                        FirewallResponse fwResponse = _firewall.enableFirewall(true);
                        if (fwResponse.getResult() == FirewallResponse.Result.FAILED)
                            Log.e(TAG, " Firewall enabling failed");
                    } catch (SecurityException e) {
                        Log.e(TAG, "Firewall enablement exception : " + e.getMessage());
                    }
                }
            } else {
                Log.v(TAG, "Admin not active!");
            }
        }
        return _firewall;
    }

    /**
     * Returns false without any call when the Knox flag is off. If the Knox call throws, it asks
     * the platform DevicePolicyManager about the same component instead.
     */
    public static boolean isDeviceAdminActive(Context context, Class<?> adminClass) {
        boolean isActive = false;
        ComponentName mComponentName = new ComponentName(context, adminClass);
        if (isKnoxSupported()) {
            try {
                EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
                isActive = enterpriseDeviceManager.isAdminActive(mComponentName);
                Log.v(TAG, "Device Admin Active result: " + isActive);
            } catch (NoSuchMethodError e) {
                Log.v(TAG, "Probably non samsung device: ", e);
                DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                isActive = mDPM.isAdminActive(mComponentName);
            }catch (Exception e) {
                e.printStackTrace();
                DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                isActive = mDPM.isAdminActive(mComponentName);
            }
        }
        return isActive;
    }

    /**
     * True when the Knox flag is on and KnoxStateManager reports the device enabled. Otherwise the
     * license is probed only when the API level is at most 19, and any higher level returns false.
     */
    public static boolean isAdminLicenseActive(Context context) {
        KnoxStateManager knoxStateManager = new KnoxStateManager(context);
        boolean isActive = false;
        if (isKnoxSupported()) {
            if (knoxStateManager.isDeviceObveVoEnabled()) {
                return true;
            }
            try {
                // Example: with the flag on, the state check false and API level 30, this branch
                // is skipped and the method returns false.
                if (getAPILevel() <= MIN_KNOX_API_LEVEL) {
                    EnterpriseLicenseManager enterpriseLicenseManager = EnterpriseLicenseManager.getInstance(context);
                    String packageName = context.getPackageName();
                    // The call only has to finish without throwing. Its result is logged from a
                    // second call, and a clean return marks the license as active.
                    enterpriseLicenseManager.getApiCallDataByAdmin(packageName);
                    Log.e(TAG, "isAdminLicenseActive: EnterpriseLicenseManager.getApiCallDataByAdmin() result = " + enterpriseLicenseManager.getApiCallDataByAdmin(packageName));
                    isActive = true;
                }
            } catch (SecurityException e) {
                Log.w(TAG, " SecurityException while checking Knox License", e);
                // Rethrows to the caller unless a work profile is enabled or the exception message
                // contains "MDM_LICENSE_LOG". In those cases the method returns false.
                if (!WorkProfileUtil.isAFWEnabled(context) && !e.getMessage().contains("MDM_LICENSE_LOG")) {
                    throw e;
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return isActive;
    }

    /**
     * Uses the SDK's API level while the Knox flag is on, and otherwise the stored knoxVersionInt,
     * which is 0 until setKnoxVersion is called.
     */
    public static int getAPILevel() {
        return isKnoxSupported()?EnterpriseDeviceManager.getAPILevel():getKnoxVersion();
    }

    /**
     * True if some entry of the credential type 4 list in the Knox keystore has a signature that
     * checks out against toVerify's public key. Returns false when the Knox flag is off.
     */
    public static boolean verifyUserCertSignedByPostureCertKnox(Context context, X509Certificate toVerify) {
        if (isKnoxSupported()) {
            return vertifyPostureCert(context, toVerify, false);
        }

        return false;
    }

    /**
     * The opposite direction: true if toVerify's signature checks out against some keystore
     * certificate's public key.
     */
    public static boolean verifyPostureCertSignedByUserCertKnox(Context context, X509Certificate toVerify) {
        if (isKnoxSupported()) {
            return vertifyPostureCert(context, toVerify, true);
        }
        return false;
    }

    /**
     * isAdminLicenseActive runs outside the try, so an exception it rethrows reaches the caller
     * instead of returning false.
     */
    public static boolean isCertInstalled(Context context, X509Certificate toVerify) {
        if (!isAdminLicenseActive(context)) {
            return false;
        }

        EnterpriseDeviceManager enterpriseDeviceManager;
        try {
            enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
            CertificateProvisioning certificateProvisioning = enterpriseDeviceManager.getCertificateProvisioning();
            List<CertificateInfo> certificatesList = certificateProvisioning.getCertificatesFromKeystore(4);

            // Returns true at the first certificate that meets the condition below. An empty list,
            // or any exception, gives false.
            for (CertificateInfo certificateInfo : certificatesList) {
                final X509Certificate cert = (X509Certificate) certificateInfo.getCertificate();

                // issued by the given certificate, holds a private key and is not self-signed
                if (cert.getIssuerDN().equals(toVerify.getSubjectDN()) && certificateInfo.getHasPrivateKey()
                        && !cert.getIssuerDN().equals(cert.getSubjectDN())) {
                    return true;
                }
            }
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
            Log.w(TAG, "Exception: " + e);
        }
        return false;
    }

    /**
     * The flag picks which side signed. The first keystore certificate that verifies makes the
     * result true. Example: with entries A and B where only B signed toVerify, A's check throws
     * SignatureException and is skipped, then B returns true.
     */
    private static boolean vertifyPostureCert(Context context, X509Certificate toVerify, boolean isPostureSignedByUserCert) {
        // As in isCertInstalled, an exception rethrown by the license check is not caught here.
        if (!isAdminLicenseActive(context)) {
            return false;
        }

        boolean verified;
        try {
            EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
            CertificateProvisioning certificateProvisioning = enterpriseDeviceManager.getCertificateProvisioning();
            List<CertificateInfo> certificatesList = certificateProvisioning.getCertificatesFromKeystore(4);

            for (CertificateInfo certificateInfo : certificatesList) {
                final X509Certificate cert = (X509Certificate) certificateInfo.getCertificate();

                try {
                    if (isPostureSignedByUserCert) {
                        toVerify.verify(cert.getPublicKey());
                    } else {
                        cert.verify(toVerify.getPublicKey());
                    }
                    verified = true;
                    return verified;
                } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException ignored) {
                    // not signed by this certificate, try the next one
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Exception: " + e);
        }catch(NoSuchMethodError e1){
            e1.printStackTrace();
        }
        return false;
    }

    private static String[] getInstalledAppsExceptPackageWithInternet(Context context, String packageNamePosture) {
        List<String> applist = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        boolean isInternetAllowed;
        List<PackageInfo> companies = pm.getInstalledPackages(PackageManager.GET_META_DATA);

        for(PackageInfo pi : companies) {

            if(pi.packageName.equals(packageNamePosture)) {
                continue;
            }

            isInternetAllowed = (pm.checkPermission("android.permission.INTERNET", pi.packageName)
                    == PackageManager.PERMISSION_GRANTED);

            if (isInternetAllowed) {
                applist.add(pi.packageName);
                Log.v(TAG, "Package found: " + pi.packageName);
            }
        }

        if (applist.size() == 0) {
            return null;
        } else {
            String[] applistArr = new String[applist.size()];
            applist.toArray(applistArr);
            Log.v(TAG, "Total number of packages: " + applistArr.length);
            return applistArr;
        }
    }

    /*
     * Builds the redirect and exception rules and applies them, clearing the existing ones.
     *
     * @return: The result of setRerouteRules.
     * */
    public int activateRerouteRules(Context context, int zappProxyPort, String zappRerouteList, Set<String> excludeList) {

        List<FirewallRule> redirectRules = new ArrayList<>();
        List<FirewallRule> exceptionRules = new ArrayList<>();

        FirewallRule redirectRule = new FirewallRule(FirewallRule.RuleType.REDIRECT, Firewall.AddressType.IPV4);
        redirectRule.setIpAddress(zappRerouteList + ".0.6");
        redirectRule.setPortNumber("*");
        redirectRule.setTargetIpAddress("127.0.0.1");
        redirectRule.setTargetPortNumber(String.valueOf(zappProxyPort));
        redirectRule.setProtocol(Firewall.Protocol.TCP);
        redirectRules.add(redirectRule);

        // Unlike addFwRulesForApp, these redirect rules name no application, so they apply to
        // traffic from every app on ports 80 and 443.
        redirectRule = new FirewallRule(FirewallRule.RuleType.REDIRECT, Firewall.AddressType.IPV4);
        redirectRule.setIpAddress("*");
        redirectRule.setPortNumber("80");  //http port
        redirectRule.setTargetIpAddress("127.0.0.1");
        redirectRule.setTargetPortNumber(String.valueOf(zappProxyPort));
        redirectRule.setProtocol(Firewall.Protocol.TCP);
        redirectRules.add(redirectRule);

        redirectRule = new FirewallRule(FirewallRule.RuleType.REDIRECT, Firewall.AddressType.IPV4);
        redirectRule.setIpAddress("*");
        redirectRule.setPortNumber("443");  //https port
        redirectRule.setTargetIpAddress("127.0.0.1");
        redirectRule.setTargetPortNumber(String.valueOf(zappProxyPort));
        redirectRule.setProtocol(Firewall.Protocol.TCP);
        redirectRules.add(redirectRule);

        redirectRule = new FirewallRule(FirewallRule.RuleType.REDIRECT_EXCEPTION, Firewall.AddressType.IPV4);
        redirectRule.setIpAddress(zappRerouteList + ".1.1" + "-" + zappRerouteList + ".254.254");
        redirectRule.setPortNumber("*");
        redirectRule.setProtocol(Firewall.Protocol.TCP);
        exceptionRules.add(redirectRule);

        // Redirect exceptions for this app's own package on ports 80 and 443, so its own HTTP and
        // HTTPS connections are excepted from the redirects above.
        redirectRule = new FirewallRule(FirewallRule.RuleType.REDIRECT_EXCEPTION, Firewall.AddressType.IPV4);
        redirectRule.setIpAddress("*");
        redirectRule.setPortNumber("80"); //http port
        redirectRule.setProtocol(Firewall.Protocol.TCP);
        redirectRule.setApplication(new AppIdentity(context.getPackageName(), null));
        exceptionRules.add(redirectRule);

        redirectRule = new FirewallRule(FirewallRule.RuleType.REDIRECT_EXCEPTION, Firewall.AddressType.IPV4);
        redirectRule.setIpAddress("*");
        redirectRule.setPortNumber("443");  //https port
        redirectRule.setProtocol(Firewall.Protocol.TCP);
        redirectRule.setApplication(new AppIdentity(context.getPackageName(), null));
        exceptionRules.add(redirectRule);

        // A null set adds no extra rules. An empty set adds none either.
        if(excludeList != null) {
            excludeAppsFromFW(excludeList, exceptionRules);
        }

        for (FirewallRule rule : redirectRules) {
            Log.d(TAG, "[IN] redirect rule  : " + rule);
        }

        for (FirewallRule rule : exceptionRules) {
            Log.d(TAG, "[IN] exception rule  : " + rule);
        }

        // Existing rules are cleared first, so the firewall ends up holding only this set (or
        // less, if adding fails and the firewall is switched off).
        return setRerouteRules(redirectRules, exceptionRules, true);
    }

    /**
     * Returns false without calling the SDK when the Knox flag is off, because retVal keeps -1.
     * Otherwise it is true only when the instance method returns 0.
     */
    public static boolean protectLandetoApp(Context context, Class<?> adminClass) {
        int retVal = ERROR_DEFAULT;
        if (isKnoxSupported()) {
            ComponentName componentName = new ComponentName(context, adminClass);
            retVal = new KnoxApiInteractor(context, componentName).protectLandetoApp(context.getPackageName());
            Log.i(TAG, "protectLandetoApp result: " + retVal);
        }
        return (retVal == NO_ERROR)?true:false;
    }

    /**
     * Any result other than 0 gives false, including the 37 the instance method returns on an
     * exception.
     */
    public static boolean unprotectLandetoApp(Context context, Class<?> adminClass) {
        int retVal = ERROR_DEFAULT;
        if (isKnoxSupported()) {
            ComponentName componentName = new ComponentName(context, adminClass);
            retVal = new KnoxApiInteractor(context, componentName).unprotectLandetoApp(context.getPackageName());
            Log.i(TAG, "unprotectLandetoApp result: " + retVal);
        }
        return (retVal == NO_ERROR)?true:false;
    }

    /**
     * Opens the system add-device-admin screen only when the admin is not already active, with
     * request code 5 for the activity result. Exceptions are logged under the activity's class
     * name.
     */
    public static void activateAdmin(Activity activity, Class<?> adminClass) {
        if (isKnoxSupported()) {
            Log.d(TAG, "activateAdmin");
            ComponentName mComponentName = new ComponentName(activity, adminClass);
            try {
                if (!isDeviceAdminActive(activity, adminClass)) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
                    activity.startActivityForResult(intent, 5);
                }
            } catch (Exception e) {
                Log.e(activity.getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * True only when the admin was active and removeActiveAdmin did not throw. The license check
     * in the log line can rethrow, which is caught here and gives false.
     */
    public static boolean deactivateAdmin(Context context, Class<?> adminClass) {
        if (isKnoxSupported()) {
            DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName mComponentName = new ComponentName(context, adminClass);
            try {
                Log.v(TAG, "Deactivate Admin called " + isAdminLicenseActive(context));
                if (isDeviceAdminActive(context, adminClass)) {
                    mDPM.removeActiveAdmin(mComponentName);
                    return true;
                }
            } catch (Exception e) {
                Log.e(context.getClass().getSimpleName(), e.getMessage());
            }
        }
        return false;
    }

    /**
     * Adds one exception rule per package, covering every address and port, to the caller's list.
     * A package rejected with InvalidParameterException is logged and skipped, and the rest are
     * still added.
     */
    private void excludeAppsFromFW(Set<String> excludeList, List<FirewallRule> exceptionRules) {

        /*add exception rule */
        FirewallRule redirectRule;
        for (String apps : excludeList) {
            try {
                redirectRule = new FirewallRule(FirewallRule.RuleType.REDIRECT_EXCEPTION, Firewall.AddressType.IPV4);
                redirectRule.setIpAddress("*");
                redirectRule.setPortNumber("*");
                redirectRule.setProtocol(Firewall.Protocol.TCP);
                redirectRule.setApplication(new AppIdentity(apps, null));
                exceptionRules.add(redirectRule);
            } catch (InvalidParameterException IPE) {
                Log.e(TAG,"Bad Package in exclusion list : "+apps);
            }
        }
    }

    /**
     * Sets the process-wide flag read by getFirewall and every static helper that checks
     * isKnoxSupported.
     */
    public static void setKnoxSupport(boolean value) {
        knoxSupported.set(value);
    }

    public static boolean isKnoxSupported() {
        return knoxSupported.get();
    }

    /**
     * Compares Build.MANUFACTURER to a fixed name, ignoring case. It does not read the Knox flag.
     */
    public static boolean isSamsungDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }


    /**
     * Maps a license status or error code to a log-friendly message. Codes not listed stay
     * "Unknown". Example: 601 gives "License disagreed", the same value as
     * ERROR_USER_DISAGREES_LICENSE_AGREEMENT.
     */
    public static String getString(int intExtraLicenseStatus) {
        String message = "Unknown";
        switch (intExtraLicenseStatus) {
            case 101:
                message = "Null parameters provided";
                break;
            case 102:
                message = "Error unknown to knox";
                break;
            case 201:
                message = "Invalid License error";
                break;
            case 203:
                message = "License terminated";
                break;
            case 204:
                message = "Invalid package name provided";
                break;
            case 205:
                message = "KLM Not current date";
                break;
            case 301:
                message = "Internal Error";
                break;
            case 401:
                message = "Internal server error";
                break;
            case 501:
                message = "Network disconnected";
                break;
            case 502:
                message = "General Error";
                break;
            case 601:
                message = "License disagreed";
                break;
        }
        return message;
    }

}
