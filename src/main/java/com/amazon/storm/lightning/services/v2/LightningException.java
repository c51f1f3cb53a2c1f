/*
 * A checked exception that carries one optional message field, id 1, so a remote call can report a
 * failure. It keeps its own message field and overrides getMessage to return that field. It also
 * has the struct helpers (copy, clear, set/unset, equals, compareTo, toString) and treats a
 * non-null message as present.
 */
package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

@SuppressWarnings("serial")
public class LightningException extends Exception {
   @TFieldMetadata(
      id = 1
   )
   public String message;

   public LightningException() {
   }

   public LightningException(String message) {
      this();
      this.message = message;
   }

   /**
    * Shares the source's message reference. A null message stays null.
    */
   public LightningException(LightningException other) {
      if(other.message != null) {
         this.message = other.message;
      }

   }

   public LightningException deepCopy() {
      return new LightningException(this);
   }

   public void clear() {
      this.message = null;
   }

   public String getMessage() {
      return this.message;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public void unsetMessage() {
      this.message = null;
   }

   public boolean isSetMessage() {
      return this.message != null;
   }

   public void setMessageIsSet(boolean value) {
      if(!value) {
         this.message = null;
      }

   }

   /**
    * Casts and forwards to the typed equals overload, which does the comparison.
    */
   public boolean equals(Object that) {
      return that == null?false:(that instanceof LightningException?this.equals((LightningException)that):false);
   }

   /**
    * Two null messages are equal. One null and one non-null are not. Otherwise the strings are
    * compared.
    */
   public boolean equals(LightningException that) {
      if(that == null) {
         return false;
      } else {
         boolean this_present_message = this.message != null;
         boolean that_present_message = that.message != null;
         if(!this_present_message && !that_present_message) {
            return true;
         } else if(!this_present_message || !that_present_message) {
            return false;
         } else {
            return this.message.equals(that.message);
         }
      }
   }

   /**
    * Every instance returns 0. This still agrees with equals, but all instances collide when used
    * as hash keys.
    */
   public int hashCode() {
      return 0;
   }

   /**
    * Objects of another class are ordered by class name. Then message presence is compared, and
    * then message text.
    */
   public int compareTo(Object other) {
      if(!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         LightningException typedOther = (LightningException)other;
         lastComparison = TBaseHelper.compareTo(this.message != null, typedOther.message != null);
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.message != null) {
               lastComparison = TBaseHelper.compareTo(this.message, typedOther.message);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            return 0;
         }
      }
   }

   /**
    * Overrides Throwable's format and prints only the message field, for example
    * LightningException(message:null).
    */
   public String toString() {
      StringBuffer ret = new StringBuffer("LightningException(");
      boolean first = true;
      ret.append("message:");
      if(this.message == null) {
         ret.append("null");
      } else {
         ret.append(this.message);
      }

      first = false;
      ret.append(")");
      return ret.toString();
   }

   public void validate() throws TException {
   }
}
