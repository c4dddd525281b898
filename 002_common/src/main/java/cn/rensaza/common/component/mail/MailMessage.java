/*
 * A plain holder for one mail's header fields, bodies and attachments, filled through setters. The
 * two add methods grow their arrays by one element per call. The setters store the given array
 * reference itself.
 */
package cn.rensaza.common.component.mail;

public class MailMessage {
  //邮件编号
  private String mailid = null;
  //信箱名称
   private String sortname = "收件箱";
  //消息发送时间
  private String mailtime = null;
  //信件来源
  private String mailsend = null;
  //收件人
  private String mailto = null;
  //抄送
  private String mailcc = null;
  //回信地址
  private String mailreplyto = null;
  //信件主题
  private String mailsubject = null;
  //文件类型
  private String contenttype = null;
  //邮件内容
  private MailBody[] mailbody = null;
  //邮件附件
  private Attachment[] attachs = null;

  public MailMessage() {
  }

  public String getMailid() {
    return mailid;
  }

  public void setMailid(String mailid1) {
    mailid = mailid1;
  }

  public String getSortname() {
    return sortname;
  }

  public void setSortname(String sortname1) {
    sortname = sortname1;
  }

  public String getMailtime() {
    return mailtime;
  }

  public void setMailtime(String mailtime1) {
    mailtime = mailtime1;
  }

  public String getMailsend() {
    return mailsend;
  }

  public void setMailsend(String mailsend1) {
    mailsend = mailsend1;
  }

  public String getMailto() {
    return mailto;
  }

  public void setMailto(String mailto1) {
    mailto = mailto1;
  }

  public String getMailcc() {
    return mailcc;
  }

  public void setMailcc(String mailcc1) {
    mailcc = mailcc1;
  }

  public String getMailreplyto() {
    return mailreplyto;
  }

  public void setMailreplyto(String mailReply1) {
    mailreplyto = mailReply1;
  }

  public String getMailsubject() {
    return mailsubject;
  }

  public void setMailsubject(String mailsubject1) {
    mailsubject = mailsubject1;
  }

  public String getContenttype() {
    return contenttype;
  }

  public void setContenttype(String contenttype1) {
    contenttype = contenttype1;
  }

  public MailBody[] getMailbody() {
    return mailbody;
  }

  public void setMailbody(MailBody[] mailbody1) {
    mailbody = mailbody1;
  }

  public void addMailBody(String name,String data,String charsetName){
    MailBody body = new MailBody();
    body.setCharsetName(charsetName);
    body.setName(name);
    body.setBody(data);
    // On the first body the array is created with length 1; MailBody fields are set before the
    // body is stored.
    if( mailbody == null ){
      mailbody = new MailBody[1];
      mailbody[0] = body;
      return;
    }
    // Each add copies into a new array one longer: with 2 bodies a length-3 array is built and the
    // new body goes at index 2. Arrays returned earlier by getMailbody keep their old contents.
    int size = mailbody.length;
    MailBody[] temp = mailbody;
    mailbody = new MailBody[size+1];
    System.arraycopy(temp,0,mailbody,0,size);
    mailbody[size] = body;
    return;
  }
  public Attachment[] getAttachs() {
    return attachs;
  }

  /**
   * The caller's array is kept, not copied, and later addAttachment calls replace it with a new
   * array.
   */
  public void setAttachs(Attachment[] attachs) {
    this.attachs = attachs;
  }

  /**
   * 增加附件的方法
   * @param a Attachment
   */
  public void addAttachment(Attachment a){
    // Same grow-by-one copy as addMailBody; a null attachment is stored like any other element.
    if( attachs == null ){
      attachs = new Attachment[1];
      attachs[0] = a;
      return;
    }
    int size = attachs.length;
    Attachment[] temp = attachs;
    attachs = new Attachment[size+1];
    System.arraycopy(temp,0,attachs,0,size);
    attachs[size] = a;
    return;
  }
}
