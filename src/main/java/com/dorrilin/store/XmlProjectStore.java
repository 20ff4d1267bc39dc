/*
 * Keeps the project names and the current name in memory. parse replaces both from a stream, and
 * the getters hand out those same objects. save writes them back as one projects element with a
 * project child per name.
 */
package com.dorrilin.store;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * project.xml: &lt;projects current="NAME"&gt;&lt;project name="NAME"/&gt;...&lt;/projects&gt;
 */
public final class XmlProjectStore implements ProjectStore
{
   private List   items   = new ArrayList();
   private String current = null;

   @Override
   public void parse(InputStream stream) throws IOException
   {
      // Reset first, so values from an earlier parse never survive into this one.
      items = new ArrayList();
      current = null;
      try
      {
         XmlPullParser parser = Xml.newPullParser();
         parser.setInput(stream, "UTF-8");
         for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
         {
            if (event != XmlPullParser.START_TAG)
               continue;
            // Tags are matched by name at any depth; a project tag without a name attribute adds
            // null.
            if ("projects".equals(parser.getName()))
               current = parser.getAttributeValue(null, "current");
            else if ("project".equals(parser.getName()))
               items.add(parser.getAttributeValue(null, "name"));
         }
      }
      catch (XmlPullParserException e)
      {
         // Parser errors are wrapped as IOException, the only checked exception the interface
         // declares.
         throw new IOException(e);
      }
      finally
      {
         // The stream is closed here on every path, so callers must not reuse it.
         stream.close();
      }
   }

   @Override
   public List getProjectNames()
   {
      // The live list is returned, so a caller's changes appear in the next save.
      return items;
   }

   @Override
   public String getCurrentProject()
   {
      return current;
   }

   @Override
   public void setItems(List items)
   {
      this.items = items;
   }

   @Override
   public void setCurrent(String current)
   {
      this.current = current;
   }

   @Override
   public void save(String path)
   {
      try (FileOutputStream out = new FileOutputStream(path))
      {
         XmlSerializer serializer = Xml.newSerializer();
         serializer.setOutput(out, "UTF-8");
         serializer.startDocument("UTF-8", true);
         serializer.startTag(null, "projects");
         // A null current omits the attribute, and parse then reads it back as null.
         if (current != null)
            serializer.attribute(null, "current", current);
         for (Object name : items)
         {
            serializer.startTag(null, "project");
            serializer.attribute(null, "name", String.valueOf(name));
            serializer.endTag(null, "project");
         }
         serializer.endTag(null, "projects");
         serializer.endDocument();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }
}
