/*
 * Parses incoming extension elements using a stored QeonCustomExtension as a template: getInstance
 * wraps a template, and parse builds a fresh extension with the template's name and namespace.
 * When the parser sits on a matching start tag, each attribute named in the template is copied
 * into the new element's value map, and the text after the tag becomes its value.
 */
package com.calmevio.qeon.packetextension;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonCustomExtensionProvider extends ExtensionElementProvider{
	
	private QeonCustomExtension extension;
	
	public void setExtension(QeonCustomExtension ext){
		this.extension = ext;
	}
	
	public static QeonCustomExtensionProvider getInstance(QeonCustomExtension ext){
		QeonCustomExtensionProvider provider = new QeonCustomExtensionProvider();
		provider.setExtension(ext);
		return provider;
	}

	@Override
	public Element parse(XmlPullParser parser, int advancedDepth)
			throws XmlPullParserException, IOException, SmackException {

		// A new object per call keeps parsed values out of the template; setExtension or
		// getInstance must run before parse.
		QeonCustomExtension extension = new QeonCustomExtension(this.extension.getElementName(), this.extension.getNamespace());
		
		if(parser.getEventType()==XmlPullParser.START_TAG && extension.getElementName().equals(parser.getName())
				&& extension.getNamespace().equals(parser.getNamespace())){
			if(this.extension.getAttributeName().size()>0){
				for(String attr : this.extension.getAttributeName()){
					// An attribute missing from the tag is stored as null.
					extension.getAttributeValue().put(attr, parser.getAttributeValue("", attr));
				}
			}
			if(extension.isSetValue()){
				// Steps one event past the start tag: <x>hi</x> yields value hi, while for an
				// empty element the next event is the end tag and the text is null.
				parser.next();
				extension.setValue(parser.getText());
			}
		}
		return extension;
	}

}
