/*
 * Reads and writes an XML file of saved users: a UserInfo root holding User elements, each with a
 * Name attribute and a Token child whose first text node is the token. readUserInfo parses the
 * file and fills the users list. saveToFile then uses that list to choose between updateUserToken,
 * which edits the matching entry in place, and createUserInfoFile, which rewrites it.
 * AccountManager's switch name selects entries, while the name and token written come from its
 * current LocalUserInfo.
 */
package com.draletro.play.manager;

import com.draletro.core.datacenter.entity.LocalUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class UserInfoXmlStore
{
    private static UserInfoXmlStore instance;
    /**
     * updateUserToken replaces this with an empty list, so after an update saveToFile finds no
     * match until the file is read again and goes to createUserInfoFile.
     */
    public Vector users;
    
    static {
        UserInfoXmlStore.instance = null;
    }
    
    public UserInfoXmlStore() {
        this.users = new Vector();
    }
    
    public static synchronized UserInfoXmlStore getInstance() {
        if (UserInfoXmlStore.instance == null) {
            UserInfoXmlStore.instance = new UserInfoXmlStore();
        }
        return UserInfoXmlStore.instance;
    }
    
    /**
     * Copies the DOM to the writer with an identity Transformer. Errors are printed, not thrown,
     * so callers cannot detect a failed write.
     */
    public static void writeDocument(final Document document, final Writer result, final String encoding) {
        try {
            final DOMSource source = new DOMSource(document);
            final StreamResult outputTarget = new StreamResult(result);
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("encoding", encoding);
            transformer.transform(source, outputTarget);
        }
        catch (TransformerConfigurationException exception2) {
            exception2.printStackTrace();
        }
        catch (TransformerException exception3) {
            exception3.printStackTrace();
        }
    }
    
    /**
     * Only the Token of the User whose Name equals the switch name changes; other entries are
     * written back as they were. A matching User without Token text throws NullPointerException,
     * which saveToFile prints.
     */
    private void updateUserToken(final String path) throws IOException, ParserConfigurationException, SAXException {
        final DocumentBuilderFactory instance = DocumentBuilderFactory.newInstance();
        final DocumentBuilder documentBuilder = instance.newDocumentBuilder();
        final Document document = documentBuilder.parse("file://" + path);
        final NodeList elementsByTagName = document.getDocumentElement().getElementsByTagName("User");
        this.users = new Vector();
        for (int i = 0; i < elementsByTagName.getLength(); ++i) {
            final Element element = (Element)elementsByTagName.item(i);
            if (element.getAttribute("Name").equals(AccountManager.getInstance().getSwitchUserName())) {
                final Element element2 = (Element)element.getElementsByTagName("Token").item(0);
                element2.getFirstChild().setNodeValue(AccountManager.getInstance().getUserInfo().getToken());
            }
        }
        try {
            final FileOutputStream out = new FileOutputStream(path);
            final OutputStreamWriter result = new OutputStreamWriter(out);
            writeDocument(document, result, "");
            // Closing the writer first flushes its buffered characters into the stream before the
            // file is closed.
            result.close();
            out.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Appends one LocalUserInfo per User to users. With a switch name set, the loop stops at that
     * entry; otherwise it returns the last entry, or null if there is none. Example: with entries
     * A, B, C and switch name B, it adds A and B and returns B.
     */
    public LocalUserInfo readUserInfo(final String path) throws IOException, ParserConfigurationException, SAXException {
        final NodeList elementsByTagName = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse("file://" + path).getDocumentElement().getElementsByTagName("User");
        LocalUserInfo userInfo = null;
        for (int i = 0; i < elementsByTagName.getLength(); ++i) {
            final Element element = (Element)elementsByTagName.item(i);
            userInfo = new LocalUserInfo();
            userInfo.setName(element.getAttribute("Name"));
            final Element element2 = (Element)element.getElementsByTagName("Token").item(0);
            userInfo.setToken(element2.getFirstChild().getNodeValue());
            this.users.add(userInfo);
            if (AccountManager.getInstance().getSwitchUserName() != null && !AccountManager.getInstance().getSwitchUserName().isEmpty() && element.getAttribute("Name").equals(AccountManager.getInstance().getSwitchUserName())) {
                break;
            }
        }
        return userInfo;
    }
    
    public void saveToFile(final String path) {
        boolean updatedExisting = false;
        // Example: with users A and B and switch name B, an existing file is updated in place.
        // With switch name C, or no file, createUserInfoFile runs.
        for (int i = 0; i < this.users.size(); ++i) {
            final LocalUserInfo localUserInfo = (LocalUserInfo) this.users.get(i);
            if (AccountManager.getInstance().getSwitchUserName().equals(localUserInfo.getName())) {
                if (new File(path).exists()) {
                    try {
                        this.updateUserToken(path);
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // Set even when updateUserToken failed, so a failed update does not fall
                    // through to createUserInfoFile.
                    updatedExisting = true;
                }
                break;
            }
        }
        if (!updatedExisting) {
            this.createUserInfoFile(path);
        }
    }
    
    public void createUserInfoFile(final String path) {
        final DocumentBuilderFactory instance = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = instance.newDocumentBuilder();
        }
        catch (Exception ex2) {}
        Document document;
        try {
            // An existing file keeps its other users; the current user's old entry is replaced.
            document = documentBuilder.parse(new File(path));
            final NodeList stored = document.getDocumentElement().getElementsByTagName("User");
            // Iterates backwards because getElementsByTagName returns a live list: each removal
            // shifts later indexes, so a forward loop would skip an entry.
            for (int i = stored.getLength() - 1; i >= 0; --i) {
                final Element user = (Element)stored.item(i);
                if (user.getAttribute("Name").equals(AccountManager.getInstance().getUserInfo().getName())) {
                    user.getParentNode().removeChild(user);
                }
            }
        }
        catch (Exception ex3) {
            // A missing or unparsable file ends up here, and its content is replaced by a fresh
            // document with a UserInfo root.
            document = documentBuilder.newDocument();
            document.appendChild(document.createElement("UserInfo"));
        }
        final Element element = document.getDocumentElement();
        final Element element2 = document.createElement("User");
        element2.setAttribute("Name", AccountManager.getInstance().getUserInfo().getName());
        // The new User goes after the kept entries. The current user therefore ends up last, which
        // is the entry readUserInfo returns when no switch name is set.
        element.appendChild(element2);
        final Element element3 = document.createElement("Token");
        element2.appendChild(element3);
        final Text node = document.createTextNode(AccountManager.getInstance().getUserInfo().getToken());
        element3.appendChild(node);
        try {
            final FileOutputStream out = new FileOutputStream(path);
            final OutputStreamWriter result = new OutputStreamWriter(out);
            writeDocument(document, result, "");
            result.close();
            out.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
