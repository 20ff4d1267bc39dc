/*
 * Writes the files list and projectTitle through XmlProjectStore into project.xml under the given
 * directory. Fill both before calling exportProject, because each call builds a new store from
 * them.
 */
package com.dorrilin.process;

import com.dorrilin.store.ProjectStore;
import com.dorrilin.store.XmlProjectStore;

import java.util.ArrayList;
import java.util.List;

public final class ProjectExporter
{
   public List        files = new ArrayList();
   public String      projectTitle = null;
   public String      projectName;
   ProjectStore projectStore;

   public final void exportProject(String path)
   {
      projectStore = new XmlProjectStore();
      projectStore.setItems(files);
      projectStore.setCurrent(projectTitle);
      projectStore.save((new StringBuilder(String.valueOf(path))).append("/project.xml").toString());

   }
}
