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
   ProjectStore XmlRW;

   public final void exportProject(String path)
   {
      XmlRW = new XmlProjectStore();
      XmlRW.setItems(files);
      XmlRW.setCurrent(projectTitle);
      XmlRW.save((new StringBuilder(String.valueOf(path))).append("/project.xml").toString());

   }
}
