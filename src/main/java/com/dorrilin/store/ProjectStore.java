package com.dorrilin.store;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The list of projects and the current one, as kept in project.xml.
 */
public interface ProjectStore
{
   void parse(InputStream stream) throws IOException;

   List getProjectNames();

   String getCurrentProject();

   void setItems(List items);

   void setCurrent(String current);

   void save(String path);
}
