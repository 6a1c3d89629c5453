/*
 * Holds the connection settings for one remote file-transfer endpoint: protocol, host, user,
 * password, optional port, a list of key texts and a set of behaviour flags. The host, user and
 * password setters turn null into an empty string and trim the host. The constructors and copy()
 * go through these setters, so those three fields are never null when set that way. copy() is the
 * one path for duplicating an instance and backs both copyFrom() and the copy constructor.
 * equals() and hashCode() cover the connection settings, keys and flags but leave out the database
 * id and useIdentities.
 */
package com.syratec.inf.fileTransfer.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FTCredentials implements Serializable {
  private static final long serialVersionUID = 7378536182212422956L;
  private String host;
  private String user;
  private String password;
  /**
   * Nullable: null means no port was given, and toString() then omits the ":port" part.
   */
  private Integer port;
  private boolean useIdentities = false;
  private Protocol protocol;
  /**
   * setUserKeys() can replace this with null, so code inside the class reads it through
   * getUserKeys(), which recreates an empty list.
   */
  private List<Key> userKeys = new ArrayList<>();
  /**
   * Every constructor assigns null here, directly or by delegation, so getIdentities() returns
   * null on every instance.
   */
  final List<Key> identities;
  /**
   * Not part of equals(), hashCode() or copy(); it only shows up in toString() as "(dbId=...)".
   */
  private Long id; // dbId
  private boolean windowsNamingConventions;
  private boolean rewriteExistingFiles;
  private boolean implicitFTPS;
  private boolean acceptAllCertificates;
  private boolean xAmzServerSideEncryption;
  private boolean notTranslateRemoteFilename;

  /**
   * Each constant carries an explicit number, which getIntValue() returns no matter where the
   * constant sits in the declaration order.
   */
  public static enum Protocol {
    FTP(0), SFTP(1), GOOGLE_DRIVE(2), AMAZON_S3(3), FTPS(4), AZURE_BLOB_STORAGE(5), 
    RESERVED6(6), RESERVED7(7), RESERVED8(8), RESERVED9(9);

    private int intValue;

    private Protocol(int val) {
      this.intValue = val;
    }

    public int getIntValue() {
      return this.intValue;
    }
  }

  /**
   * Wraps the text of one key together with an optional database id, which stays null when the
   * one-argument constructor is used.
   */
  public static class Key implements Serializable {
    private Long dbId;
    private final String textRepresentation;

    public Key(String textRepresentation) {
      this.textRepresentation = textRepresentation;
    }

    public Key(Long dbId, String textRepresentation) {
      this.dbId = dbId;
      this.textRepresentation = textRepresentation;
    }

    public Long getDbId() {
      return this.dbId;
    }

    public void setDbId(Long dbId) {
      this.dbId = dbId;
    }

    public String getTextRepresentation() {
      return this.textRepresentation;
    }

    /**
     * Only the text takes part in hashing and equality, so two keys with the same text but
     * different dbIds are equal.
     */
    @Override
    public int hashCode() {
      int prime = 31;
      int result = 1;
      result = 31 * result + ((this.textRepresentation == null) ? 0 : this.textRepresentation.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      Key other = (Key)obj;
      if (this.textRepresentation == null) {
        if (other.textRepresentation != null) {
          return false;
        }
      } else if (!this.textRepresentation.equals(other.textRepresentation)) {
        return false;
      }
      return true;
    }
  }

  /**
   * Delegates to the six-argument constructor, then sets the one extra flag; every other flag
   * keeps its default of false.
   */
  public FTCredentials(Protocol proto, String host, String user, String password, String userKey, Integer port,
      boolean windowsNamingConventions) {
    this(proto, host, user, password, userKey, port);
    this.windowsNamingConventions = windowsNamingConventions;
  }

  public String getHost() {
    return this.host;
  }

  /**
   * Null becomes "" and surrounding whitespace is removed, for example " srv " becomes "srv".
   */
  public final void setHost(String host) {
    this.host = host != null ? host.trim() : "";
  }

  public String getUser() {
    return this.user;
  }

  /**
   * Unlike setHost(), there is no trimming: " u " is stored as " u ".
   */
  public final void setUser(String user) {
    this.user = user != null ? user : "";
  }

  /**
   * Stores the given list reference itself, and null is accepted; a later getUserKeys() call swaps
   * a null for a new empty list.
   */
  public void setUserKeys(List<Key> userKeys) {
    this.userKeys = userKeys;
  }

  public String getPassword() {
    return this.password;
  }

  public final void setPassword(String password) {
    this.password = password != null ? password : "";
  }

  public FTCredentials(String host, String user, String password) {
    this(Protocol.FTP, host, user, password, null, null);
  }

  /**
   * A null or empty userKey adds nothing; any other value adds a single Key with no dbId.
   */
  public FTCredentials(Protocol proto, String host, String user, String password, String userKey, Integer port) {
    setHost(host);
    setUser(user);
    setPassword(password);
    this.protocol = proto;
    if ((userKey != null) && (userKey.length() != 0)) {
      getUserKeys().add(new Key(userKey));
    }
    this.identities = null;
    this.port = port;
  }

  public void copyFrom(FTCredentials source) {
    copy(source, this);
  }

  /**
   * The final identities field must be assigned in the constructor itself, and copy() then fills
   * in everything else.
   */
  public FTCredentials(FTCredentials another) {
    this.identities = null;
    copy(another, this);
  }

  /**
   * Copies settings and flags field by field. Keys are rebuilt from their text alone, so dest gets
   * its own Key objects, none of which has a dbId. The id and identities of dest are left
   * unchanged.
   */
  public static void copy(FTCredentials source, FTCredentials dest) {
    if (source == null) throw new NullPointerException("FTCredentials.copy(): source is null");
    if (dest == null) throw new NullPointerException("FTCredentials.copy(): dest is null");

    dest.setHost(source.host);
    dest.setUser(source.user);
    dest.setPassword(source.password);
    dest.protocol = source.protocol;
    // Clearing first makes dest end up with exactly the source's keys instead of adding them to
    // its old ones. This call also creates the list when it is null, which the direct
    // dest.userKeys access below relies on.
    dest.getUserKeys().clear();
    if (source.getUserKeys() != null) {
      for (Key userKey : source.getUserKeys()) {
        dest.userKeys.add(new Key(userKey.getTextRepresentation()));
      }
    }
    dest.port = source.port;
    dest.useIdentities = source.useIdentities;
    dest.windowsNamingConventions = source.windowsNamingConventions;
    dest.rewriteExistingFiles = source.rewriteExistingFiles;
    dest.implicitFTPS = source.implicitFTPS;
    dest.acceptAllCertificates = source.acceptAllCertificates;
    dest.xAmzServerSideEncryption = source.xAmzServerSideEncryption;
    dest.notTranslateRemoteFilename = source.notTranslateRemoteFilename;
  }

  public Integer getPort() {
    return this.port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }

  public Protocol getProtocol() {
    return this.protocol;
  }

  public void setProtocol(Protocol protocol) {
    this.protocol = protocol;
  }

  /**
   * Lazily replaces a null list, so callers can add to the result without a null check.
   */
  public Collection<Key> getUserKeys() {
    if (this.userKeys == null) {
      this.userKeys = new ArrayList<Key>();
    }
    return this.userKeys;
  }

  public Collection<Key> getIdentities() {
    return this.identities;
  }

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public boolean isUseIdentities() {
    return this.useIdentities;
  }

  public void setUseIdentities(boolean useIdentities) {
    this.useIdentities = useIdentities;
  }

  public boolean isWindowsNamingConventions() {
    return this.windowsNamingConventions;
  }

  public void setWindowsNamingConventions(boolean windowsNamingConventions) {
    this.windowsNamingConventions = windowsNamingConventions;
  }

  public boolean isRewriteExistingFiles() {
    return this.rewriteExistingFiles;
  }

  public void setRewriteExistingFiles(boolean rewriteExistingFiles) {
    this.rewriteExistingFiles = rewriteExistingFiles;
  }

  public boolean isImplicitFTPS() {
    return this.implicitFTPS;
  }

  public void setImplicitFTPS(boolean implicitFTPS) {
    this.implicitFTPS = implicitFTPS;
  }

  public boolean isAcceptAllCertificates() {
    return this.acceptAllCertificates;
  }

  public void setAcceptAllCertificates(boolean acceptAllCertificates) {
    this.acceptAllCertificates = acceptAllCertificates;
  }

  public boolean isXAmzServerSideEncryption() {
    return this.xAmzServerSideEncryption;
  }

  public void setXAmzServerSideEncryption(boolean xAmzServerSideEncryption) {
    this.xAmzServerSideEncryption = xAmzServerSideEncryption;
  }

  public boolean isNotTranslateRemoteFilename() {
    return this.notTranslateRemoteFilename;
  }

  public void setNotTranslateRemoteFilename(boolean notTranslateRemoteFilename) {
    this.notTranslateRemoteFilename = notTranslateRemoteFilename;
  }

  /**
   * Adds weighted hashes of the text fields, the port and each key, then folds in the protocol and
   * the flags. Key hashes are summed, so their order does not change the result. For example, with
   * windowsNamingConventions set, result becomes 31 * result + 1231.
   */
  @Override
  public int hashCode() {
    int result = 1;

    if (this.host != null) {
      result += 53 * this.host.hashCode();
    }
    if (this.user != null) {
      result += 47 * this.user.hashCode();
    }
    if (this.password != null) {
      result += 313 * this.password.hashCode();
    }
    if (this.port != null) {
      result += 13 * this.port.hashCode();
    }
    if (this.userKeys != null) {
      for (Key key : this.userKeys) {
        result += 23 * key.hashCode();
      }
    }
    result += 101 * this.protocol.hashCode();
    result = 31 * result + (this.windowsNamingConventions ? 1231 : 1237);
    result = 17 * result + (this.rewriteExistingFiles ? 9365 : 6424);
    result = 31 * result + (this.implicitFTPS ? 1231 : 1237);
    result = 31 * result + (this.acceptAllCertificates ? 1231 : 1237);
    result = 31 * result + (this.xAmzServerSideEncryption ? 5511 : 5577);
    result = 31 * result + (this.notTranslateRemoteFilename ? 9731 : 1579);
    return result;
  }

  /**
   * The instanceof check lets subclass instances compare equal. The key lists are compared in
   * order, so the same keys in a different order make the objects unequal, although their hash
   * codes still match.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof FTCredentials)) {
      return false;
    }
    FTCredentials other = (FTCredentials)obj;
    if (this.host == null) {
      if (other.host != null) {
        return false;
      }
    } else if (!this.host.equals(other.host)) {
      return false;
    }
    if (this.user == null) {
      if (other.user != null) {
        return false;
      }
    } else if (!this.user.equals(other.user)) {
      return false;
    }
    if (this.password == null) {
      if (other.password != null) {
        return false;
      }
    } else if (!this.password.equals(other.password)) {
      return false;
    }
    if (this.port == null) {
      if (other.port != null) {
        return false;
      }
    } else if (!this.port.equals(other.port)) {
      return false;
    }
    if (this.protocol == null) {
      if (other.protocol != null) {
        return false;
      }
    } else if (!this.protocol.equals(other.protocol)) {
      return false;
    }
    if (this.userKeys == null) {
      if (other.userKeys != null) {
        return false;
      }
    } else if (!this.userKeys.equals(other.userKeys)) {
      return false;
    }
    return (this.windowsNamingConventions == other.windowsNamingConventions)
        && (this.rewriteExistingFiles == other.rewriteExistingFiles) && (this.implicitFTPS == other.implicitFTPS)
        && (this.xAmzServerSideEncryption == other.xAmzServerSideEncryption)
        && (this.acceptAllCertificates == other.acceptAllCertificates)
        && (this.notTranslateRemoteFilename == other.notTranslateRemoteFilename);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();

    buf.append(getProtocol()).append("://").append(this.user);
    if (getPassword() != null) {
      buf.append(":password(hash=").append(getPassword().hashCode()).append(")");
    }
    buf.append("@").append(this.host);
    if (this.port != null) {
      buf.append(":").append(this.port);
    }
    if (this.id != null) {
      buf.append("(dbId=").append(this.id).append(")");
    }
    if ((this.userKeys != null) && (this.userKeys.size() > 0)) {
      buf.append(" // user has " + this.userKeys.size() + " identities");
    }
    buf.append(";useIdentity=").append(isUseIdentities());
    buf.append(";windowsNamingConventions=").append(this.windowsNamingConventions);
    buf.append(";rewriteExistingFiles=").append(this.rewriteExistingFiles);
    buf.append(";implicitFTPS=").append(this.implicitFTPS);
    buf.append(";acceptAllCertificates=").append(this.acceptAllCertificates);
    buf.append(";xAmzServerSideEncryption=").append(this.xAmzServerSideEncryption);
    buf.append(";notTranslateRemoteFilename=").append(this.notTranslateRemoteFilename);

    return buf.toString();
  }
}
