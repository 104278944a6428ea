package com.ellenix.wfapplication.util;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * <p>
 * 메일 메시지 관련 메소드를 정의한다.
 * <p>
 * MIME(Multi-purpose Internet Mail Extension)을 지원한다.
 * <p>
 * 기본 문자셋(charset)은 Session 의 'x-mail.charset' 프로퍼티를 사용한다.
 *
 */
public class MailMessage extends MimeMessage
{

// 본문의 인코딩 타입 (default: base64)
private static final String CONTENT_TRANSFER_ENCODING = "base64";
/**
 * Set by setText on the text body part only, not on the message headers.
 */
private static final String AUTO_SUBMITTED = "auto-generated";
private static final String REPLY_TO = "nobody\\@null.null";
private static final String ERROR_TO = "nobody\\@null.null";
private static final String RETURN_PATH = "nobody\\@null.null";


//----------------------------------------------------------------------
//            Constructors
//----------------------------------------------------------------------
/**
 *
 * @param aFolder
 * @param in
 * @param msgnum
 * @throws MessagingException
 */
protected MailMessage(Folder aFolder, InputStream in, int msgnum)
        throws MessagingException {
    super(aFolder, in, msgnum);
}

/**
 *
 * @param aFolder
 * @param msgnum
 */
protected MailMessage(Folder aFolder, int msgnum) {
    super(aFolder, msgnum);
}

/**
 *
 * @param aFolder
 * @param headers
 * @param content
 * @param msgnum
 * @throws MessagingException
 */
protected MailMessage(Folder aFolder, InternetHeaders headers,
                      byte[] content, int msgnum)
        throws MessagingException {
    super(aFolder, headers, content, msgnum);
}


/**
 * @param ses Session
 */
public MailMessage(Session ses) {
    super(ses);
}

/**
 * @param ses Session
 * @param in InputStream
 * @throws MessagingException
 */
public MailMessage(Session ses, InputStream in)
        throws MessagingException {
    super(ses, in);
}

//----------------------------------------------------------------------
//            Public members
//----------------------------------------------------------------------

//
// Header Methods (from javax.mail.Message)
//
/**
 * 인터넷 주소를 통해 MIME Message의 'From' 필드설정.<br>
 * 보내는 이의 인터넷 메일주소를 설정한다.
 * @param addr String
 * @param person String
 * @throws MessagingException
 */
public void setFrom(String addr, String person)
        throws MessagingException {
    try {
        super.setFrom(new InternetAddress(addr, person, this.getCharSet()));
    } catch (UnsupportedEncodingException e) {
        throw new MessagingException(e.getMessage(), e);
    }
}

/**
 * 인터넷 주소를 통해 MIME Message의 'From' 필드설정.<br>
 * 기존 'From' 필드를 지우고 콤마(,)로 구분된 주소들로 다시 설정한다.
 * @param addrList String
 * @throws MessagingException
 */
public void setFrom(String addrList)
        throws MessagingException {
    try {
        // Clears the old From first, so the list replaces senders. addFrom(String) keeps them.
        super.removeHeader("From");
        super.addFrom ( this.parseAddress(addrList) );
    } catch (AddressException e) {
        throw new MessagingException(e.getMessage(), e);
    } catch (UnsupportedEncodingException e) {
        throw new MessagingException(e.getMessage(), e);
    }
}

/**
 * 기존 'From'필드에 추가할 인터넷 주소를 통해 MIME Message의 'From' 필드추가설정.<br>
 * 보내는 이의 인터넷 메일주소를 설정한다.<P>
 *
 * @param addr String
 * @param person String
 * @throws MessagingException
 */
public void addFrom(String addr, String person)
        throws MessagingException {
    // Builds "\"person\" <addr>" and parses it. ("a@x", "Sales") becomes "\"Sales\" <a@x>". A null
    // person adds the bare address.
    this.addFrom ( person == null ? addr : "\""+person+"\" <"+addr+">" );
}

/**
 * 기존 'From'필드에 추가할 인터넷 주소를 통해 MIME Message의 'From' 필드추가설정.<br>
 * 콤마(,)로 구분된 보내는 이의 인터넷 메일주소들을 추가한다.
 * @param addrList String
 * @throws MessagingException
 */
public void addFrom(String addrList)
        throws MessagingException {
    try {
        super.addFrom ( this.parseAddress(addrList) );
    } catch (AddressException e) {
        throw new MessagingException(e.getMessage(), e);
    } catch (UnsupportedEncodingException e) {
        throw new MessagingException(e.getMessage(), e);
    }
}

/**
 * 해당 Message의 콤마(,) 로 구분된 복수의 수신인을 설정한다.<br>
 * 새로운 이메일주소로 해당수신인을 설정할경우, 기존의 설정이 유지되지 않고 재설정된다.
 *
 * @param type RecipientType
 * @param addrList String
 * @throws MessagingException
 */
public void setRecipients(Message.RecipientType type, String addrList)
        throws MessagingException {
    try {
        super.setRecipients(type, this.parseAddress(addrList));
    } catch (AddressException e) {
        throw new MessagingException(e.getMessage(), e);
    } catch (UnsupportedEncodingException e) {
        throw new MessagingException(e.getMessage(), e);
    }
}

/**
 * 해당 Message의 기존 수신인을 하나의 수신인으로 설정한다.
 * 새로운 이메일주소로 해당수신인을 설정할경우, 기존의 설정이 유지되지 않고 재설정된다.
 *
 * @param type RecipientType
 * @param addr String
 * @param person String
 * @throws MessagingException
 */
public void setRecipient(Message.RecipientType type, String addr, String person)
        throws MessagingException {
    try {
        // The name is B-encoded here before the address is built. addRecipient instead passes the
        // charset to InternetAddress.
        super.setRecipient(type, new InternetAddress(addr, person==null ?
                null : MimeUtility.encodeText (person, this.getCharSet(), "B")));
    } catch (UnsupportedEncodingException e) {
        throw new MessagingException(e.getMessage(), e);
    }
}

/**
 * 해당 Message의 콤마(,) 로 구분된 복수의 수신인을 추가한다.
 *
 * @param type RecipientType
 * @param addrList String
 * @throws MessagingException
 */
public void addRecipients(Message.RecipientType type, String addrList)
        throws MessagingException {
    try {
        super.addRecipients(type, this.parseAddress(addrList));
    } catch (AddressException e) {
        throw new MessagingException(e.getMessage(), e);
    } catch (UnsupportedEncodingException e) {
        throw new MessagingException(e.getMessage(), e);
    }
}

/**
 * 해당 Message의 기존 수신인에 하나의 수신인을 추가한다.
 *
 * @param type RecipientType
 * @param addr String
 * @param person String
 * @throws MessagingException
 */
public void addRecipient(Message.RecipientType type, String addr, String person)
        throws MessagingException {
    try {
        super.addRecipient(type, new InternetAddress(addr, person,
                this.getCharSet()));
    } catch (UnsupportedEncodingException e) {
        throw new MessagingException(e.getMessage(), e);
    }
}

/**
 * 해당 Message의 제목을 설정한다.<br>
 *
 * @param subject String 제목
 * @param charset String 문자집합, null 이면 X-Mail 설정된 기본문자집합
 * @throws MessagingException
 */
public void setSubject(String subject, String charset)
        throws MessagingException {
    // A null charset falls back to the session's x-mail.charset.
    super.setSubject(subject, charset==null?this.getCharSet():charset);
}

/**
 * 해당 Message의 제목을 설정한다. 기본설정되어있는 X-Mail 문자집합을 사용함.
 * @param subject String 제목
 * @throws MessagingException
 */
public void setSubject(String subject)
        throws MessagingException {
    this.setSubject(subject, null);
}


//
// Content Manipulation Methods (from javax.mail.Part)
//
/**
 * 설정된 Multipart가 있으면 본문으로 지정한 뒤 변경사항을 저장한다.
 * @throws MessagingException
 */
public void saveChanges() throws MessagingException {
    // Body parts collect in m_multipart and become the content only here. Transport.send calls
    // saveChanges, but sendMessage does not, so call this first or the parts are missing.
    if(m_multipart != null)
        super.setContent(m_multipart);
    super.saveChanges();
}


//
// 새로운 메소드 (javax.mail.internet.MimeMessage을 혼합)
//
/**
 * 주어진 Text를 BodyPart로 만들어 Multipart의 첫 위치에 추가한다.
 *
 * @param text String
 * @param charset String 문자집합, null 이면 X-Mail 설정된 기본문자집합
 * @throws MessagingException
 */
public void setText(String text, String charset) throws MessagingException {
    MimeBodyPart mbp = new MimeBodyPart();
    mbp.setText(text, charset==null ? this.getCharSet() : charset);
    // Forces base64 on the text part, overriding what setText chose.
    mbp.setHeader("Content-Transfer-Encoding", CONTENT_TRANSFER_ENCODING);
    mbp.setHeader("Auto-Submitted", AUTO_SUBMITTED);
    mbp.setHeader("Reply-To", REPLY_TO);
    mbp.setHeader("Error-To", ERROR_TO);
    mbp.setHeader("Return-Path", RETURN_PATH);

    // Index 0 keeps the text ahead of attachments whatever the call order. A second call adds
    // another leading part instead of replacing the first.
    this.addBodyPart(mbp, 0);
}

/**
 * {@link #setText(String, String) 위의 메소드 }를 기본문자집합으로 호출한다.
 * @param text String
 * @throws MessagingException
 */
public void setText(String text) throws MessagingException {
    this.setText(text, null);
}

//
// 새로운 메소드  -----------------------------------  Url/File etc
//
/**
 * 주어진 내용을 지정된 type의 BodyPart로 만들어 <br>
 * Multipart의 첫 위치에 추가한다.
 * @param content String
 * @param type String
 * @throws MessagingException
 */
public void setContent(String content, String type) throws MessagingException {
    MimeBodyPart mbp = new MimeBodyPart();
    mbp.setContent(content, type);
    mbp.setHeader("Content-Transfer-Encoding", CONTENT_TRANSFER_ENCODING);
    this.addBodyPart(mbp, 0);
}

/**
 * Multipart를 설정한다. saveChanges 시 본문으로 지정된다.
 * @param mp Multipart
 */
public void setContent(Multipart mp) {
    // Replaces the whole collected multipart, including parts already added through addAttachment
    // or setText.
    m_multipart=mp;
}

/**
 * MimeMessage#setContent(Object, String)을 그대로 호출한다.
 * @param obj Object
 * @param type String
 * @throws MessagingException
 */
public void setContent(Object obj, String type) throws MessagingException {
    // Sets the content directly. If m_multipart is set, saveChanges overrides it.
    super.setContent(obj, type);
}

/**
 * 주어진 DataSouce형태로 Multipart에 추가한다.
 * @param ds DataSource
 * @param charset String 파일명 문자집합
 * @throws MessagingException
 */
public void addAttachment(DataSource ds, String charset)
        throws MessagingException {
    try {
        MimeBodyPart mbp = new MimeBodyPart();
        mbp.setDataHandler(new DataHandler(ds));

        // The data source name becomes the file name, B-encoded in the given charset.
        mbp.setFileName(
                MimeUtility.encodeText(ds.getName(), charset, "B"));
        mbp.setHeader("Content-Transfer-Encoding", CONTENT_TRANSFER_ENCODING);
        this.addBodyPart(mbp);
    } catch (UnsupportedEncodingException e) {
        throw new MessagingException(e.getMessage(), e);
    }
}

/**
 * 주어진 File형태로 Multipart에 추가한다.
 * @param aFile File
 * @param charset String
 * @throws MessagingException
 */
public void addAttachment(File aFile, String charset)
        throws MessagingException {
    this.addAttachment(new FileDataSource(aFile), charset);
}

/**
 * 주어진 URL형태로 Multipart에 추가한다.
 * @param aURL URL
 * @param charset String
 * @throws MessagingException
 */
public void addAttachment(URL aURL, String charset)
        throws MessagingException {
    this.addAttachment(new URLDataSource(aURL), charset);
}

/**
 *
 * @param ds DataSource[]
 * @param charset String
 * @throws MessagingException
 */
public void addAttachment(DataSource[] ds, String charset)
        throws MessagingException {
    // Stops at the first failing item. Items already added stay in the multipart.
    for (int i = 0; i < ds.length; i++) {
        this.addAttachment(ds[i], charset);
    }
}

/**
 *
 * @param aFiles File[]
 * @param charset String
 * @throws MessagingException
 */
public void addAttachment(File[] aFiles, String charset)
        throws MessagingException {
    for (int i = 0; i < aFiles.length; i++) {
        this.addAttachment(aFiles[i], charset);
    }
}

/**
 *
 * @param aURLs URL[]
 * @param charset String
 * @throws MessagingException
 */
public void addAttachment(URL[] aURLs, String charset)
        throws MessagingException {
    for (int i = 0; i < aURLs.length; i++) {
        this.addAttachment(aURLs[i], charset);
    }
}

/**
 * 주어진 DataSouce형태로 Multipart에 추가한다. <br>
 * 기본문자집합(X-Mail 프로퍼티로 설정되어있는 문자집합)을 사용한다.
 * @param ds DataSource
 * @throws MessagingException
 */
public void addAttachment(DataSource ds)
        throws MessagingException {
    this.addAttachment(ds, this.getCharSet());
}

/**
 * 주어진 File형태로 Multipart에 추가한다. <br>
 * 기본문자집합(X-Mail 프로퍼티로 설정되어있는 문자집합)을 사용한다.
 * @param aFile File
 * @throws MessagingException
 */
public void addAttachment(File aFile)
        throws MessagingException {
    this.addAttachment(aFile, this.getCharSet());
}

/**
 * 주어진 URL형태로 Multipart에 추가한다. <br>
 * 기본문자집합(X-Mail 프로퍼티로 설정되어있는 문자집합)을 사용한다.
 * @param aURL URL
 * @throws MessagingException
 */
public void addAttachment(URL aURL)
        throws MessagingException {
    this.addAttachment(aURL, this.getCharSet());
}

/**
 * 주어진 DataSource형태로 Multipart에 추가한다. <br>
 * 기본문자집합(X-Mail 프로퍼티로 설정되어있는 문자집합)을 사용한다.
 * @param ds DataSource[]
 * @throws MessagingException
 */
public void addAttachment(DataSource[] ds)
        throws MessagingException {
    this.addAttachment(ds, this.getCharSet());
}

/**
 * 주어진 File형태로 Multipart에 추가한다. <br>
 * 기본문자집합(X-Mail 프로퍼티로 설정되어있는 문자집합)을 사용한다.
 * @param aFiles File[]
 * @throws MessagingException
 */
public void addAttachment(File[] aFiles)
        throws MessagingException {
    this.addAttachment(aFiles, this.getCharSet());
}

/**
 * 주어진 URL형태로 Multipart에 추가한다. <br>
 * 기본문자집합(X-Mail 프로퍼티로 설정되어있는 문자집합)을 사용한다.
 * @param aURLs URL[]
 * @throws MessagingException
 */
public void addAttachment(URL[] aURLs)
        throws MessagingException {
    this.addAttachment(aURLs, this.getCharSet());
}

/**
 * 주어진 DataSouce에 따라 MultiPart에 추가한다.
 * @param contentID String
 * @param ds DataSource
 * @throws MessagingException
 */
public void addAttachment(String contentID, DataSource ds)
        throws MessagingException {
    MimeBodyPart mbp = new MimeBodyPart();
    mbp.setDataHandler(new DataHandler(ds));
    mbp.setHeader("Content-ID", contentID); // 예: <img src="cid:{contentID}" ..>
    this.addBodyPart(mbp);
}

/**
 * 주어진 File형태로 MultiPart에 추가한다.
 * @param contentID String
 * @param aFile File
 * @throws MessagingException
 */
public void addAttachment(String contentID, File aFile)
        throws MessagingException {
    this.addAttachment(contentID, new FileDataSource(aFile));
}

/**
 * 주어진 URL형태로 MultiPart에 추가한다.
 * @param contentID String
 * @param aURL URL
 * @throws MessagingException
 */
public void addAttachment(String contentID, URL aURL)
        throws MessagingException {
    this.addAttachment(contentID, new URLDataSource(aURL));
}


//===================================================================
// private members
//===================================================================
private Multipart m_multipart=null;

private String getCharSet() {
    // Returns null when x-mail.charset is unset. Callers then pass a null charset to JavaMail,
    // which uses its default.
    return super.session.getProperty("x-mail.charset");
}

private Address[] parseAddress(String addrList)
        throws UnsupportedEncodingException, AddressException {
    InternetAddress[] arr = InternetAddress.parse(addrList);
    for (int i = 0; i < arr.length; i++) {
        // Re-sets each parsed display name so it is encoded in the session charset, not the one it
        // arrived in.
        arr[i].setPersonal(arr[i].getPersonal(), this.getCharSet());
    }
    return arr;
}

private void addBodyPart(BodyPart bp) throws MessagingException {
    // Created on the first added part. Without any parts, saveChanges leaves the content
    // untouched.
    if(m_multipart == null) m_multipart = new MimeMultipart();
    m_multipart.addBodyPart(bp);
}

private void addBodyPart(BodyPart bp, int index) throws MessagingException {
    if(m_multipart == null) m_multipart = new MimeMultipart();
    m_multipart.addBodyPart(bp, index);
}


}
