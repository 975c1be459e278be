/*
 * Reads text and attribute values from W3C DOM nodes and turns a node back into an XML string.
 * nodeToString passes one StringBuffer to the recursive printDomTree, which writes elements, their
 * attributes and their text children, with values passed through escape; node types it has no case
 * for add nothing.
 */
package com.jj.mobile.common;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {
	
	/**
	 * Only the value of the first child is read, so <a>12</a> gives "12". A null node, a node with
	 * no children, or a first child with no value (such as a nested element) gives "".
	 */
	public static String getTextContent(Node node){
		String content="";
		if (node == null) return "";
		Node firstChild = node.getFirstChild();
		if (firstChild == null) return "";
		content = firstChild.getNodeValue();
		if (content == null) return "";
		return content;
	}

	/**
	 * Names are compared exactly and the first matching attribute's value is returned; a null node
	 * or a name that is not found gives "".
	 */
	public static String getAttribute(Node node,String name){
		if(node==null) return "";
		NamedNodeMap attr=node.getAttributes();
		for (int i=0; i<attr.getLength(); i++){
            Node attribute = attr.item(i);
            if(attribute.getNodeName().equals(name)){
            	return attribute.getNodeValue();
            }
		}
		return "";
	}
	
	public static String nodeToString(Node node){
		StringBuffer sb = new StringBuffer();
		printDomTree(sb, node);
		return sb.toString();
	}
	
	/**
	 * A document node prints only its root element. Each element is written as an open tag with
	 * its attributes, then its children, then a close tag, so an empty <a/> comes out as <a></a>.
	 * Comments, CDATA sections and processing instructions add nothing, because there is no case
	 * for them.
	 */
	private static void printDomTree(StringBuffer sb, Node node) {
		 if (node == null || sb == null)
		    return;
		 int type = node.getNodeType();
		 switch (type) {
		      // print the document element
		 case Node.DOCUMENT_NODE: {
		    printDomTree(sb, ((Document) node).getDocumentElement());
		    break;
		 }
	
		      // print element with attributes
		 case Node.ELEMENT_NODE: {
		    sb.append("<");
		    sb.append(node.getNodeName());
		    NamedNodeMap attrs = node.getAttributes();
		    for (int i = 0; i < attrs.getLength(); i++) {
		    	printDomTree(sb, attrs.item(i));
		    }
		    sb.append(">");
		    if (node.hasChildNodes()) {
		    	NodeList children = node.getChildNodes();
		    	for (int i = 0; i < children.getLength(); i++) {
		    		printDomTree(sb, children.item(i));
		    	}
		    }
		    sb.append("</");
		    sb.append(node.getNodeName());
		    sb.append('>');
		    break;
		 }
	
		      // print attribute
		 case Node.ATTRIBUTE_NODE: {
		    // Each attribute begins with a space so that it follows the tag name directly, giving
		    // for example <a k="v">.
		    sb.append(" " + node.getNodeName() + "=" + '"' + escape(((Attr) node).getValue()) + '"');
		    break;
		 }
	
		      // print text
		 case Node.TEXT_NODE: {
		    sb.append(escape(node.getNodeValue()));
		    break;
		 }
		      }
		   }

	// 文本与属性值中的 & < > " 写成实体, 输出仍是合法的 XML
	private static String escape(String value) {
		// "&" must be replaced first; otherwise the "&" in the entities made by the later
		// replacements would be escaped again, so "a<b" would become "a&amp;lt;b" instead of
		// "a&lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
