/*
 * Builds a Smack extension element with a configurable name, namespace, text body and ordered
 * attributes, and writes it out as XML. Attribute names sit in a list that fixes their output
 * order, while their values sit in a separate map keyed by name; toXML walks the list and looks
 * each name up in the map. The same object also serves as a template for the provider, which
 * copies its name, namespace and attribute names when reading incoming XML.
 */
package com.calmevio.qeon.packetextension;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

public class QeonCustomExtension implements ExtensionElement {

	private String elementName = "";
	/**
	 * Default namespace, kept by the one-argument constructor.
	 */
	private String nameSpace = "http://qeon.co.id";
	private String value = "";
	/**
	 * Read through isSetValue; toXML writes the body whatever this flag holds.
	 */
	private boolean setValue = true;
	
	/**
	 * Names in output order; the constructors taking a list keep the caller's list object itself,
	 * so the caller's later changes show up here.
	 */
	private ArrayList<String> attributeName = new ArrayList<String>();
	/**
	 * Values keyed by attribute name, filled through getAttributeValue; no constructor replaces
	 * this map.
	 */
	private HashMap<String, String> attributeValue = new HashMap<String, String>();
	
	public QeonCustomExtension(String elemenName){
		this.elementName = elemenName;
	}
	
	public QeonCustomExtension(String elemenName, String nameSpace){
		this.elementName = elemenName;
		this.nameSpace = nameSpace;
	}
	
	/*
	 * setting element value
	 * */
	public QeonCustomExtension(String elemenName, String nameSpace,
			boolean isValue){
		this.elementName = elemenName;
		this.nameSpace = nameSpace;
		this.setValue = isValue;
	}
	
	
	public QeonCustomExtension(String elemenName, String nameSpace, ArrayList<String> attributeName){
		this.elementName = elemenName;
		this.nameSpace = nameSpace;
		this.attributeName = attributeName;
	}
	
	/*
	 * setting element value
	 * */
	public QeonCustomExtension(String elemenName, String nameSpace, boolean isValue, ArrayList<String> attributeName){
		this.elementName = elemenName;
		this.nameSpace = nameSpace;
		this.attributeName = attributeName;
		this.setValue=isValue;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return nameSpace;
	}

	@Override
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		// The opening tag always carries xmlns and a trailing space, so element ping in namespace
		// urn:x begins as <ping xmlns="urn:x" .
		xml.append("<"+elementName+" xmlns=\""+nameSpace+"\" ");
		
		if(attributeName.size()>0){
			for(String attr : attributeName){
				// Names go out unescaped and values escaped; with names [a, b] and values {a=1,
				// b=2} the tag gains a="1" b="2" in list order.
				xml.append(attr+"=\""+StringUtils.escapeForXML(String.valueOf(attributeValue.get(attr)))+"\" ");
			}
		}

		xml.append(">");
		// The value is appended with markup characters escaped. With the default empty value the element has an empty
		// body.
		xml.append(StringUtils.escapeForXML(String.valueOf(value)));
		xml.append("</"+elementName+">");
		return xml.toString();
	}
	
	@Override
	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o){
		if(o instanceof QeonCustomExtension){
			QeonCustomExtension ext = (QeonCustomExtension)o;
			
			boolean attrName_cond=true;
			boolean attrValue_cond=true;

			
			// Name, namespace and body must all match before attributes are looked at.
			if(ext.elementName.equals(elementName) && ext.nameSpace.equals(nameSpace) 
				&& ext.value.equals(value)){
				
				// Attributes are compared only when both objects have list and map non-null; list
				// comparison is order-sensitive, and if any of the four is null, matching name,
				// namespace and body alone make the objects equal.
				if(attributeName!=null && ext.attributeName!=null &&
					attributeValue!=null && ext.attributeValue!=null){
					attrName_cond=(ext.attributeName.equals(attributeName));
					attrValue_cond=ext.attributeValue.equals(attributeValue);
				}
				
				return (attrName_cond&&attrValue_cond);
									
			}
		}
		return false;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ArrayList<String> getAttributeName() {
		return attributeName;
	}

	public HashMap<String, String> getAttributeValue() {
		return attributeValue;
	}
	
	public boolean isSetValue() {
		return setValue;
	}

	public void setSetValue(boolean isSetValue) {
		this.setValue = isSetValue;
	}

}
