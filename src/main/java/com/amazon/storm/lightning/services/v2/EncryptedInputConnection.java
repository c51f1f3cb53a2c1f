/*
 * Plain holder of two byte arrays, initVector and connection, tagged by TFieldMetadata with ids 1
 * and 2. validate demands both be non-null, while equality and ordering compare array contents
 * through the imported TBaseHelper. Constructors and setters keep the caller's arrays, except the
 * copy constructor, which clones them.
 */
package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class EncryptedInputConnection
{
/**
 * The annotation ids mark the field order, initVector first and connection second.
 */
@TFieldMetadata(id = 1)
public byte[] initVector;

@TFieldMetadata(id = 2)
public byte[] connection;

public EncryptedInputConnection() {
}

/**
 * Keeps both arrays by reference, so later changes by the caller show through.
 */
public EncryptedInputConnection(final byte[] initVector, final byte[] connection) {
this();
this.initVector = initVector;
this.connection = connection;
}

/**
 * Performs a deep copy on <i>other</i>.
 */
public EncryptedInputConnection(EncryptedInputConnection other) {
// Each non-null array is cloned with arraycopy so the copies share no storage; a null array stays
// null.
if (other.initVector != null) {
this.initVector = new byte[other.initVector.length];
System.arraycopy(other.initVector, 0, this.initVector, 0, other.initVector.length);
}
if (other.connection != null) {
this.connection = new byte[other.connection.length];
System.arraycopy(other.connection, 0, this.connection, 0, other.connection.length);
}
}

public EncryptedInputConnection deepCopy() {
return new EncryptedInputConnection(this);
}

public void clear() {
this.initVector = null;
this.connection = null;
}

public byte[] getInitVector() {
return this.initVector;
}

public void setInitVector(byte[] initVector) {
this.initVector = initVector;
}

public void unsetInitVector() {
this.initVector = null;
}

/** Returns true if field initVector is set (has been assigned a value) and false otherwise */
public boolean isSetInitVector() {
return this.initVector != null;
}

/**
 * Passing true does nothing; only false clears the field.
 */
public void setInitVectorIsSet(boolean z) {
if (!z) {
this.initVector = null;
}
}

public byte[] getConnection() {
return this.connection;
}

public void setConnection(byte[] connection) {
this.connection = connection;
}

public void unsetConnection() {
this.connection = null;
}

/** Returns true if field connection is set (has been assigned a value) and false otherwise */
public boolean isSetConnection() {
return this.connection != null;
}

public void setConnectionIsSet(boolean z) {
if (!z) {
this.connection = null;
}
}

public boolean equals(Object that) {
if (that == null)
return false;
if (that instanceof EncryptedInputConnection)
return this.isEqualTo((EncryptedInputConnection)that);
return false;
}

/**
 * Set arrays count as equal when TBaseHelper.compareTo returns 0, comparing contents rather than
 * references; presence must also match.
 */
public boolean isEqualTo(EncryptedInputConnection that) {
if (that == null)
return false;

boolean this_present_lInitVector = true && this.isSetInitVector();
boolean that_present_lInitVector = true && that.isSetInitVector();
if (this_present_lInitVector || that_present_lInitVector) {
if (!(this_present_lInitVector && that_present_lInitVector))
return false;
if (com.amazon.whisperplay.thrift.TBaseHelper.compareTo(this.initVector, that.initVector) != 0)
return false;
}

boolean this_present_lConnection = true && this.isSetConnection();
boolean that_present_lConnection = true && that.isSetConnection();
if (this_present_lConnection || that_present_lConnection) {
if (!(this_present_lConnection && that_present_lConnection))
return false;
if (com.amazon.whisperplay.thrift.TBaseHelper.compareTo(this.connection, that.connection) != 0)
return false;
}

return true;
}

/**
 * A constant hash stays consistent with the content-based equality, which array identity hashes
 * would not.
 */
public int hashCode() {
return 0;
}

/**
 * Different classes order by class name; within this class an unset field sorts before a set one,
 * then by array content.
 */
public int compareTo(Object other) {
    if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    EncryptedInputConnection typedOther = (EncryptedInputConnection) other;

    lastComparison = TBaseHelper.compareTo(initVector != null, typedOther.initVector != null);
    if (lastComparison != 0) {
        return lastComparison;
    }
    if (initVector != null) {
        lastComparison = TBaseHelper.compareTo(initVector, typedOther.initVector);
        if (lastComparison != 0) {
            return lastComparison;
        }
    }
    lastComparison = TBaseHelper.compareTo(connection != null, typedOther.connection != null);
    if (lastComparison != 0) {
        return lastComparison;
    }
    if (connection != null) {
        lastComparison = TBaseHelper.compareTo(connection, typedOther.connection);
        if (lastComparison != 0) {
            return lastComparison;
        }
    }
    return 0;
}

public String toString() {
// Prints LEncryptedInputConnection(initVector:..., connection:...), with null for an unset array.
StringBuffer sb = new StringBuffer("LEncryptedInputConnection(");
boolean first = true;

sb.append("initVector:");
if (this.initVector == null) {
sb.append("null");
} else {
com.amazon.whisperplay.thrift.TBaseHelper.toString(this.initVector, sb);
}
first = false;
if (!first) sb.append(", ");
sb.append("connection:");
if (this.connection == null) {
sb.append("null");
} else {
com.amazon.whisperplay.thrift.TBaseHelper.toString(this.connection, sb);
}
first = false;
sb.append(")");
return sb.toString();
}

/**
 * Throws TProtocolException for the first unset field, checking initVector before connection.
 */
public void validate() throws TException {
// check for required fields
if (initVector == null) {
throw new com.amazon.whisperplay.thrift.TProtocolException("Required field 'initVector' is unset! Struct:" + toString());
}
if (connection == null) {
throw new com.amazon.whisperplay.thrift.TProtocolException("Required field 'connection' is unset! Struct:" + toString());
}
}

}
