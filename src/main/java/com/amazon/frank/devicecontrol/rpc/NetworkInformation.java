/*
 * Holds a device's network report as a Thrift struct: a version string, a numeric primary network
 * type, smart-connect details, an SSID, IPv4 and IPv6 addresses, a gateway, two DNS servers and a
 * map of MAC addresses. Object fields count as present when they are non-null. The int field
 * instead relies on a separate presence flag, which its setter, the three-argument constructor and
 * clear maintain. The copy constructor backs deepCopy, and isEqualTo, hashCode and compareTo walk
 * the fields in id order, checking presence before value. toString always prints the first three
 * fields and prints the rest only when they are present.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are public, so callers may assign them directly; assigning primaryNetworkType that way
 * leaves its presence flag as it was.
 */
public class NetworkInformation {
    /**
     * Each annotation gives the field's wire id. Ids 1 to 10 follow declaration order, which is
     * also the order in which equality, hashing, comparison and printing visit the fields.
     */
    @TFieldMetadata(id = 1)
    public String version;

    /**
     * isSetIndex 0 ties this field to slot 0 of issetBitfield, because an int cannot be null to
     * signal that it is absent.
     */
    @TFieldMetadata(id = 2, isSetIndex = 0)
    public int primaryNetworkType;

    @TFieldMetadata(id = 3)
    public SmartConnectInfo smartConnectInfo;

    @TFieldMetadata(id = 4)
    public String ssid;

    @TFieldMetadata(id = 5)
    public IPAddress ipv4;

    @TFieldMetadata(id = 6)
    public IPAddress ipv6;

    @TFieldMetadata(id = 7)
    public String gateway;

    @TFieldMetadata(id = 8)
    public String dnsPrimary;

    @TFieldMetadata(id = 9)
    public String dnsSecondary;

    /**
     * The copy constructor copies this map entry by entry, but the setter and getter share it by
     * reference.
     */
    @TFieldMetadata(id = 10)
    public Map<String, String> macAddresses;

    private static final int ISSET_PRIMARY_NETWORK_TYPE_INDEX = 0;

    /**
     * Holds one slot per primitive field, and only primaryNetworkType needs one. A new instance
     * starts with the flag false, so primaryNetworkType reads 0 yet counts as unset until a setter
     * or the three-argument constructor runs.
     */
    private boolean[] issetBitfield = new boolean[1];

    public NetworkInformation() {
    }

    /**
     * Sets the flag explicitly, so a primaryNetworkType of 0 still counts as present; the
     * remaining seven fields stay null.
     */
    public NetworkInformation(String version, int primaryNetworkType, SmartConnectInfo smartConnectInfo) {
        this();
        this.version = version;
        this.primaryNetworkType = primaryNetworkType;
        setPrimaryNetworkTypeIsSet(true);
        this.smartConnectInfo = smartConnectInfo;
    }

    /**
     * Copy constructor behind deepCopy. The presence flags are copied first. Strings are shared
     * because Java strings are immutable, while smartConnectInfo, ipv4 and ipv6 get new instances
     * from their own copy constructors. Null source fields stay null, and a null argument throws
     * NullPointerException on the first line.
     */
    public NetworkInformation(NetworkInformation networkInformation) {
        boolean[] otherIsset = networkInformation.issetBitfield;
        System.arraycopy(otherIsset, 0, this.issetBitfield, 0, otherIsset.length);
        String otherVersion = networkInformation.version;
        if (otherVersion != null) {
            this.version = otherVersion;
        }
        this.primaryNetworkType = networkInformation.primaryNetworkType;
        SmartConnectInfo otherSmartConnectInfo = networkInformation.smartConnectInfo;
        if (otherSmartConnectInfo != null) {
            this.smartConnectInfo = new SmartConnectInfo(otherSmartConnectInfo);
        }
        String otherSsid = networkInformation.ssid;
        if (otherSsid != null) {
            this.ssid = otherSsid;
        }
        IPAddress otherIpv4 = networkInformation.ipv4;
        if (otherIpv4 != null) {
            this.ipv4 = new IPAddress(otherIpv4);
        }
        IPAddress otherIpv6 = networkInformation.ipv6;
        if (otherIpv6 != null) {
            this.ipv6 = new IPAddress(otherIpv6);
        }
        String otherGateway = networkInformation.gateway;
        if (otherGateway != null) {
            this.gateway = otherGateway;
        }
        String otherDnsPrimary = networkInformation.dnsPrimary;
        if (otherDnsPrimary != null) {
            this.dnsPrimary = otherDnsPrimary;
        }
        String otherDnsSecondary = networkInformation.dnsSecondary;
        if (otherDnsSecondary != null) {
            this.dnsSecondary = otherDnsSecondary;
        }
        // Builds a fresh HashMap, so later puts on either object do not reach the other; the key
        // and value strings themselves are shared.
        Map<String, String> map = networkInformation.macAddresses;
        if (map != null) {
            HashMap hashMap = new HashMap();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                hashMap.put(entry.getKey(), entry.getValue());
            }
            this.macAddresses = hashMap;
        }
    }

    /**
     * Behaves the same as the copy constructor; see there for what is shared and what is
     * duplicated.
     */
    public NetworkInformation deepCopy() {
        return new NetworkInformation(this);
    }

    /**
     * Returns every field to its default: object fields become null, and primaryNetworkType
     * becomes 0 with its flag cleared, so each isSet method afterwards returns false.
     */
    public void clear() {
        this.version = null;
        setPrimaryNetworkTypeIsSet(false);
        this.primaryNetworkType = 0;
        this.smartConnectInfo = null;
        this.ssid = null;
        this.ipv4 = null;
        this.ipv6 = null;
        this.gateway = null;
        this.dnsPrimary = null;
        this.dnsSecondary = null;
        this.macAddresses = null;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void unsetVersion() {
        this.version = null;
    }

    public boolean isSetVersion() {
        return this.version != null;
    }

    /**
     * For object fields presence means non-null, so passing true does nothing and only false has
     * an effect, clearing the value. The same pattern repeats for each nullable field below.
     */
    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }

    public int getPrimaryNetworkType() {
        return this.primaryNetworkType;
    }

    /**
     * Marks the field present in the same step, so setting 0 stays distinct from never setting it.
     */
    public void setPrimaryNetworkType(int primaryNetworkType) {
        this.primaryNetworkType = primaryNetworkType;
        setPrimaryNetworkTypeIsSet(true);
    }

    /**
     * Clears only the flag and keeps the stored number, which isEqualTo and hashCode still read.
     */
    public void unsetPrimaryNetworkType() {
        this.issetBitfield[0] = false;
    }

    /**
     * Reads the flag only; the value itself may be 0 whether or not it was set.
     */
    public boolean isSetPrimaryNetworkType() {
        return this.issetBitfield[0];
    }

    public void setPrimaryNetworkTypeIsSet(boolean value) {
        this.issetBitfield[0] = value;
    }

    public SmartConnectInfo getSmartConnectInfo() {
        return this.smartConnectInfo;
    }

    public void setSmartConnectInfo(SmartConnectInfo smartConnectInfo) {
        this.smartConnectInfo = smartConnectInfo;
    }

    public void unsetSmartConnectInfo() {
        this.smartConnectInfo = null;
    }

    public boolean isSetSmartConnectInfo() {
        return this.smartConnectInfo != null;
    }

    public void setSmartConnectInfoIsSet(boolean value) {
        if (!value) {
            this.smartConnectInfo = null;
        }
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void unsetSsid() {
        this.ssid = null;
    }

    public boolean isSetSsid() {
        return this.ssid != null;
    }

    public void setSsidIsSet(boolean value) {
        if (!value) {
            this.ssid = null;
        }
    }

    public IPAddress getIpv4() {
        return this.ipv4;
    }

    public void setIpv4(IPAddress ipv4) {
        this.ipv4 = ipv4;
    }

    public void unsetIpv4() {
        this.ipv4 = null;
    }

    public boolean isSetIpv4() {
        return this.ipv4 != null;
    }

    public void setIpv4IsSet(boolean value) {
        if (!value) {
            this.ipv4 = null;
        }
    }

    public IPAddress getIpv6() {
        return this.ipv6;
    }

    public void setIpv6(IPAddress ipv6) {
        this.ipv6 = ipv6;
    }

    public void unsetIpv6() {
        this.ipv6 = null;
    }

    public boolean isSetIpv6() {
        return this.ipv6 != null;
    }

    public void setIpv6IsSet(boolean value) {
        if (!value) {
            this.ipv6 = null;
        }
    }

    public String getGateway() {
        return this.gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void unsetGateway() {
        this.gateway = null;
    }

    public boolean isSetGateway() {
        return this.gateway != null;
    }

    public void setGatewayIsSet(boolean value) {
        if (!value) {
            this.gateway = null;
        }
    }

    public String getDnsPrimary() {
        return this.dnsPrimary;
    }

    public void setDnsPrimary(String dnsPrimary) {
        this.dnsPrimary = dnsPrimary;
    }

    public void unsetDnsPrimary() {
        this.dnsPrimary = null;
    }

    public boolean isSetDnsPrimary() {
        return this.dnsPrimary != null;
    }

    public void setDnsPrimaryIsSet(boolean value) {
        if (!value) {
            this.dnsPrimary = null;
        }
    }

    public String getDnsSecondary() {
        return this.dnsSecondary;
    }

    public void setDnsSecondary(String dnsSecondary) {
        this.dnsSecondary = dnsSecondary;
    }

    public void unsetDnsSecondary() {
        this.dnsSecondary = null;
    }

    public boolean isSetDnsSecondary() {
        return this.dnsSecondary != null;
    }

    public void setDnsSecondaryIsSet(boolean value) {
        if (!value) {
            this.dnsSecondary = null;
        }
    }

    /**
     * Returns 0 both for an absent map and for an empty one; use isSetMacAddresses to tell the two
     * apart.
     */
    public int getMacAddressesSize() {
        Map<String, String> map = this.macAddresses;
        if (map == null) {
            return 0;
        }
        return map.size();
    }

    /**
     * Creates the map on first use; a repeated key replaces the earlier value, as HashMap.put
     * does.
     */
    public void addToMacAddresses(String key, String value) {
        if (this.macAddresses == null) {
            this.macAddresses = new HashMap();
        }
        this.macAddresses.put(key, value);
    }

    public Map<String, String> getMacAddresses() {
        return this.macAddresses;
    }

    public void setMacAddresses(Map<String, String> map) {
        this.macAddresses = map;
    }

    public void unsetMacAddresses() {
        this.macAddresses = null;
    }

    public boolean isSetMacAddresses() {
        return this.macAddresses != null;
    }

    public void setMacAddressesIsSet(boolean value) {
        if (!value) {
            this.macAddresses = null;
        }
    }

    /**
     * Delegates to isEqualTo for any NetworkInformation, subclasses included, and returns false
     * for null or for other types.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof NetworkInformation) {
            return isEqualTo((NetworkInformation) obj);
        }
        return false;
    }

    /**
     * A field matches when both sides lack it, or when both have it and the values are equal; a
     * field present on one side only gives false. Nested structs use their own isEqualTo, and the
     * map uses Map.equals. For example, version "2" on both sides passes, while "2" against null
     * fails at the first test.
     */
    public boolean isEqualTo(NetworkInformation networkInformation) {
        if (networkInformation == null) {
            return false;
        }
        boolean isSetVersion = isSetVersion();
        boolean isSetVersion2 = networkInformation.isSetVersion();
        if ((isSetVersion || isSetVersion2) && (!isSetVersion || !isSetVersion2 || !this.version.equals(networkInformation.version))) {
            return false;
        }
        // primaryNetworkType is compared whether or not it is set
        if (this.primaryNetworkType != networkInformation.primaryNetworkType) {
            return false;
        }
        boolean isSetSmartConnectInfo = isSetSmartConnectInfo();
        boolean isSetSmartConnectInfo2 = networkInformation.isSetSmartConnectInfo();
        if ((isSetSmartConnectInfo || isSetSmartConnectInfo2) && (!isSetSmartConnectInfo || !isSetSmartConnectInfo2 || !this.smartConnectInfo.isEqualTo(networkInformation.smartConnectInfo))) {
            return false;
        }
        boolean isSetSsid = isSetSsid();
        boolean isSetSsid2 = networkInformation.isSetSsid();
        if ((isSetSsid || isSetSsid2) && (!isSetSsid || !isSetSsid2 || !this.ssid.equals(networkInformation.ssid))) {
            return false;
        }
        boolean isSetIpv4 = isSetIpv4();
        boolean isSetIpv42 = networkInformation.isSetIpv4();
        if ((isSetIpv4 || isSetIpv42) && (!isSetIpv4 || !isSetIpv42 || !this.ipv4.isEqualTo(networkInformation.ipv4))) {
            return false;
        }
        boolean isSetIpv6 = isSetIpv6();
        boolean isSetIpv62 = networkInformation.isSetIpv6();
        if ((isSetIpv6 || isSetIpv62) && (!isSetIpv6 || !isSetIpv62 || !this.ipv6.isEqualTo(networkInformation.ipv6))) {
            return false;
        }
        boolean isSetGateway = isSetGateway();
        boolean isSetGateway2 = networkInformation.isSetGateway();
        if ((isSetGateway || isSetGateway2) && (!isSetGateway || !isSetGateway2 || !this.gateway.equals(networkInformation.gateway))) {
            return false;
        }
        boolean isSetDnsPrimary = isSetDnsPrimary();
        boolean isSetDnsPrimary2 = networkInformation.isSetDnsPrimary();
        if ((isSetDnsPrimary || isSetDnsPrimary2) && (!isSetDnsPrimary || !isSetDnsPrimary2 || !this.dnsPrimary.equals(networkInformation.dnsPrimary))) {
            return false;
        }
        boolean isSetDnsSecondary = isSetDnsSecondary();
        boolean isSetDnsSecondary2 = networkInformation.isSetDnsSecondary();
        if ((isSetDnsSecondary || isSetDnsSecondary2) && (!isSetDnsSecondary || !isSetDnsSecondary2 || !this.dnsSecondary.equals(networkInformation.dnsSecondary))) {
            return false;
        }
        boolean isSetMacAddresses = isSetMacAddresses();
        boolean isSetMacAddresses2 = networkInformation.isSetMacAddresses();
        // The last field returns its result directly instead of falling through to true.
        if (isSetMacAddresses || isSetMacAddresses2) {
            return isSetMacAddresses && isSetMacAddresses2 && this.macAddresses.equals(networkInformation.macAddresses);
        }
        return true;
    }

    /**
     * For each field in id order, feeds a presence flag into HashCodeBuilder, then the value when
     * it is present, so an absent field and a field holding a default value give different inputs.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        boolean isSetVersion = isSetVersion();
        hashCodeBuilder.append(isSetVersion);
        if (isSetVersion) {
            hashCodeBuilder.append(this.version);
        }
        // primaryNetworkType always counts as present
        hashCodeBuilder.append(true);
        hashCodeBuilder.append(this.primaryNetworkType);
        boolean isSetSmartConnectInfo = isSetSmartConnectInfo();
        hashCodeBuilder.append(isSetSmartConnectInfo);
        if (isSetSmartConnectInfo) {
            hashCodeBuilder.append(this.smartConnectInfo);
        }
        boolean isSetSsid = isSetSsid();
        hashCodeBuilder.append(isSetSsid);
        if (isSetSsid) {
            hashCodeBuilder.append(this.ssid);
        }
        boolean isSetIpv4 = isSetIpv4();
        hashCodeBuilder.append(isSetIpv4);
        if (isSetIpv4) {
            hashCodeBuilder.append(this.ipv4);
        }
        boolean isSetIpv6 = isSetIpv6();
        hashCodeBuilder.append(isSetIpv6);
        if (isSetIpv6) {
            hashCodeBuilder.append(this.ipv6);
        }
        boolean isSetGateway = isSetGateway();
        hashCodeBuilder.append(isSetGateway);
        if (isSetGateway) {
            hashCodeBuilder.append(this.gateway);
        }
        boolean isSetDnsPrimary = isSetDnsPrimary();
        hashCodeBuilder.append(isSetDnsPrimary);
        if (isSetDnsPrimary) {
            hashCodeBuilder.append(this.dnsPrimary);
        }
        boolean isSetDnsSecondary = isSetDnsSecondary();
        hashCodeBuilder.append(isSetDnsSecondary);
        if (isSetDnsSecondary) {
            hashCodeBuilder.append(this.dnsSecondary);
        }
        boolean isSetMacAddresses = isSetMacAddresses();
        hashCodeBuilder.append(isSetMacAddresses);
        if (isSetMacAddresses) {
            hashCodeBuilder.append(this.macAddresses);
        }
        return hashCodeBuilder.toHashCode();
    }

    /**
     * When the types differ, orders by class name. Otherwise it goes field by field in id order: a
     * difference in presence decides first, and otherwise the present values are compared. The
     * first non-zero result wins. Unlike isEqualTo, the presence flag of primaryNetworkType takes
     * part here. A null argument throws NullPointerException at getClass.
     */
    public int compareTo(Object obj) {
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        NetworkInformation networkInformation = (NetworkInformation) obj;
        int compareTo = TBaseHelper.compareTo(isSetVersion(), networkInformation.isSetVersion());
        if (compareTo != 0) {
            return compareTo;
        }
        if (isSetVersion() && (compareTo = TBaseHelper.compareTo(this.version, networkInformation.version)) != 0) {
            return compareTo;
        }
        int compareTo2 = TBaseHelper.compareTo(this.issetBitfield[0], networkInformation.issetBitfield[0]);
        if (compareTo2 != 0) {
            return compareTo2;
        }
        // Compares the value only when the flag is set; the two flags are already known to be
        // equal here, so checking this side is enough.
        if (this.issetBitfield[0] && (compareTo2 = TBaseHelper.compareTo(this.primaryNetworkType, networkInformation.primaryNetworkType)) != 0) {
            return compareTo2;
        }
        int compareTo3 = TBaseHelper.compareTo(isSetSmartConnectInfo(), networkInformation.isSetSmartConnectInfo());
        if (compareTo3 != 0) {
            return compareTo3;
        }
        // Nested structs and IP addresses are ordered by their own compareTo, while strings, ints
        // and the map go through TBaseHelper.
        if (isSetSmartConnectInfo() && (compareTo3 = this.smartConnectInfo.compareTo((Object) networkInformation.smartConnectInfo)) != 0) {
            return compareTo3;
        }
        int compareTo4 = TBaseHelper.compareTo(isSetSsid(), networkInformation.isSetSsid());
        if (compareTo4 != 0) {
            return compareTo4;
        }
        if (isSetSsid() && (compareTo4 = TBaseHelper.compareTo(this.ssid, networkInformation.ssid)) != 0) {
            return compareTo4;
        }
        int compareTo5 = TBaseHelper.compareTo(isSetIpv4(), networkInformation.isSetIpv4());
        if (compareTo5 != 0) {
            return compareTo5;
        }
        if (isSetIpv4() && (compareTo5 = this.ipv4.compareTo((Object) networkInformation.ipv4)) != 0) {
            return compareTo5;
        }
        int compareTo6 = TBaseHelper.compareTo(isSetIpv6(), networkInformation.isSetIpv6());
        if (compareTo6 != 0) {
            return compareTo6;
        }
        if (isSetIpv6() && (compareTo6 = this.ipv6.compareTo((Object) networkInformation.ipv6)) != 0) {
            return compareTo6;
        }
        int compareTo7 = TBaseHelper.compareTo(isSetGateway(), networkInformation.isSetGateway());
        if (compareTo7 != 0) {
            return compareTo7;
        }
        if (isSetGateway() && (compareTo7 = TBaseHelper.compareTo(this.gateway, networkInformation.gateway)) != 0) {
            return compareTo7;
        }
        int compareTo8 = TBaseHelper.compareTo(isSetDnsPrimary(), networkInformation.isSetDnsPrimary());
        if (compareTo8 != 0) {
            return compareTo8;
        }
        if (isSetDnsPrimary() && (compareTo8 = TBaseHelper.compareTo(this.dnsPrimary, networkInformation.dnsPrimary)) != 0) {
            return compareTo8;
        }
        int compareTo9 = TBaseHelper.compareTo(isSetDnsSecondary(), networkInformation.isSetDnsSecondary());
        if (compareTo9 != 0) {
            return compareTo9;
        }
        if (isSetDnsSecondary() && (compareTo9 = TBaseHelper.compareTo(this.dnsSecondary, networkInformation.dnsSecondary)) != 0) {
            return compareTo9;
        }
        int compareTo10 = TBaseHelper.compareTo(isSetMacAddresses(), networkInformation.isSetMacAddresses());
        if (compareTo10 != 0) {
            return compareTo10;
        }
        // Inverts the earlier steps: when the map is absent on both sides or compares equal, every
        // field has matched and the result is 0.
        if (!isSetMacAddresses() || (compareTo10 = TBaseHelper.compareTo(this.macAddresses, networkInformation.macAddresses)) == 0) {
            return 0;
        }
        return compareTo10;
    }

    /**
     * Has an empty body, so it never throws and treats no field as required.
     */
    public void validate() throws TException {
    }

    /**
     * Always prints version, primaryNetworkType and smartConnectInfo, even when they are null or
     * unset. A new instance prints NetworkInformation(version:null, primaryNetworkType:0,
     * smartConnectInfo:null).
     */
    @Override
    public String toString() {
        boolean first = true;
        StringBuffer stringBuffer = new StringBuffer("NetworkInformation(");
        stringBuffer.append("version:");
        String versionValue = this.version;
        if (versionValue == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(versionValue);
        }
        // With first now false, each following field is preceded by a comma separator.
        first = false;
        if (!first) {
            stringBuffer.append(", ");
        }
        stringBuffer.append("primaryNetworkType:");
        stringBuffer.append(this.primaryNetworkType);
        if (!first) {
            stringBuffer.append(", ");
        }
        stringBuffer.append("smartConnectInfo:");
        SmartConnectInfo smartConnectInfoValue = this.smartConnectInfo;
        if (smartConnectInfoValue == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(smartConnectInfoValue);
        }
        // From ssid onward, a field is printed only when its isSet method reports it present.
        if (isSetSsid()) {
            if (!first) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("ssid:");
            String ssidValue = this.ssid;
            if (ssidValue == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(ssidValue);
            }
            first = false;
        }
        if (isSetIpv4()) {
            if (!first) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("ipv4:");
            IPAddress ipv4Value = this.ipv4;
            if (ipv4Value == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(ipv4Value);
            }
            first = false;
        }
        if (isSetIpv6()) {
            if (!first) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("ipv6:");
            IPAddress ipv6Value = this.ipv6;
            if (ipv6Value == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(ipv6Value);
            }
            first = false;
        }
        if (isSetGateway()) {
            if (!first) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("gateway:");
            String gatewayValue = this.gateway;
            if (gatewayValue == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(gatewayValue);
            }
            first = false;
        }
        if (isSetDnsPrimary()) {
            if (!first) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("dnsPrimary:");
            String dnsPrimaryValue = this.dnsPrimary;
            if (dnsPrimaryValue == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(dnsPrimaryValue);
            }
            first = false;
        }
        if (isSetDnsSecondary()) {
            if (!first) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("dnsSecondary:");
            String dnsSecondaryValue = this.dnsSecondary;
            if (dnsSecondaryValue == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(dnsSecondaryValue);
            }
            first = false;
        }
        if (isSetMacAddresses()) {
            if (!first) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("macAddresses:");
            Map<String, String> map = this.macAddresses;
            if (map == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(map);
            }
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }
}
