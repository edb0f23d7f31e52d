// Stand-in for the Prisadex SDK's thrift type com.prisadex.thrift.MMSlotZeroResponse: the ad server's answer,
// read by ThriftSource through TDeserializer; holds the list of MMAdDownload found in the struct.
package com.prisadex.thrift;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class MMSlotZeroResponse implements TBase<MMSlotZeroResponse, TFieldIdEnum> {

  private List<MMAdDownload> adDownloads = new ArrayList<MMAdDownload>();

  public int getAdDownloadsSize() {
    return adDownloads.size();
  }

  public Iterator<MMAdDownload> getAdDownloadsIterator() {
    return adDownloads.iterator();
  }

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      if (field.type == TType.LIST) {
        TList list = iprot.readListBegin();
        for (int i = 0; i < list.size; i++) {
          if (list.elemType == TType.STRUCT) {
            MMAdDownload download = new MMAdDownload();
            download.read(iprot);
            adDownloads.add(download);
          } else {
            TProtocolUtil.skip(iprot, list.elemType);
          }
        }
        iprot.readListEnd();
      } else {
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("MMSlotZeroResponse"));
    oprot.writeFieldBegin(new TField("adDownloads", TType.LIST, (short) 1));
    oprot.writeListBegin(new TList(TType.STRUCT, adDownloads.size()));
    for (MMAdDownload download : adDownloads) {
      download.write(oprot);
    }
    oprot.writeListEnd();
    oprot.writeFieldEnd();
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

  public MMSlotZeroResponse deepCopy() {
    MMSlotZeroResponse copy = new MMSlotZeroResponse();
    copy.adDownloads.addAll(adDownloads);
    return copy;
  }

  public void clear() {
    adDownloads.clear();
  }

  public int compareTo(MMSlotZeroResponse other) {
    return getAdDownloadsSize() - other.getAdDownloadsSize();
  }
}
