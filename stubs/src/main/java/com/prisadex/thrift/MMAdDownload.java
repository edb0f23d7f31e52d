// Stand-in for the Prisadex SDK's thrift type com.prisadex.thrift.MMAdDownload: one ad entry of
// MMSlotZeroResponse; its fields are not known from the callers, so reading skips the struct.
package com.prisadex.thrift;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class MMAdDownload implements TBase<MMAdDownload, TFieldIdEnum> {

  public void read(TProtocol iprot) throws TException {
    TProtocolUtil.skip(iprot, TType.STRUCT);
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("MMAdDownload"));
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public TFieldIdEnum fieldForId(int fieldId) {
    return null;
  }

  public boolean isSet(TFieldIdEnum field) {
    return false;
  }

  public Object getFieldValue(TFieldIdEnum field) {
    return null;
  }

  public void setFieldValue(TFieldIdEnum field, Object value) {
  }

  public MMAdDownload deepCopy() {
    return new MMAdDownload();
  }

  public void clear() {
  }

  public int compareTo(MMAdDownload other) {
    return 0;
  }
}
