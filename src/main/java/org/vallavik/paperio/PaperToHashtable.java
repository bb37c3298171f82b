package org.vallavik.paperio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import org.vallavik.paper2.Contrast;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExperimentVBMAnalysis;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.FunctionalModality;
import org.vallavik.paper2.Instructions;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Sessions;
import org.vallavik.paper2.Stimulus;
import org.vallavik.paper2.Submitter;
import org.vallavik.paper2.Task;
import org.vallavik.paper2.VBMAnalysis;

/**
 * Converts paper objects to and from the flat Hashtable of String keys and String values that
 * paper files hold, and diffs two papers through that form. All state is static, so every instance
 * shares one table, one file name and one pair of version numbers; a new instance or a diff
 * replaces what an earlier instance loaded.
 */
public class PaperToHashtable implements Serializable{

   //
   // member variables
   //
   private static Hashtable<String, Object> ht;
   private static int searchListVersion;
   private static int hashtableVersion;
   /**
    * Used when converting, to derive the output name, and when reading papers older than version
    * 44, where the extension decides the paper type.
    */
   private static String fname;

   public PaperToHashtable(){
      ht = new Hashtable<String, Object>();
   }

   /**
    * Loads the table from the file and ends the whole process with status 1 if it cannot be read,
    * so use readHashtableFromFile where a failure must not exit.
    */
   public PaperToHashtable(String filename) {
      fname = filename;
      ht = readHashtableFromFile(fname);
      if(ht == null) {
         System.err.println("There was a problem opening the ent/vbm file.");
         System.exit(1);
      }
   }
   
   /**
    * Handles files named like "x.rst.vbm": the type becomes "3" and dropping ".vbm" leaves
    * "x.rst". The table is written back unchanged apart from paperType.
    */
   public void fixRstVbm() {
      ht.remove("paperType");
      ht.put("paperType","3");

      String f = fname.replace(".vbm","");
      System.err.println("Saving " + fname + " to " + f);
      save_file(f);
   }

   /**
    * Each convertXToY method only rewrites paperType and saves under a new extension; no other
    * field is adapted to the new type. The reader takes the type from this key for versions 44 and
    * later.
    */
   public void convertEntToRst() {
      if(ht.contains("paperType")) {
         ht.remove("paperType");
      }
      ht.put("paperType","3");
      // String.replace changes every occurrence, so ".ent" inside a directory name would change
      // too. If fname has no ".ent", f equals fname and the source file is overwritten.
      String f = fname.replace(".ent",".rst");
      System.err.println("Saving " + fname + " to " + f);
      save_file(f);
   }

   public void convertEntToVbm() {
      ht.remove("paperType");
      ht.put("paperType","2");
      String f = fname.replace(".ent",".vbm");
      System.err.println("Saving " + fname + " to " + f);
      save_file(f);
   }

   public void convertRstToVbm() {
      ht.remove("paperType");
      ht.put("paperType","2");
      String f = fname.replace(".rst",".vbm");
      System.err.println("Saving " + fname + " to " + f);
      save_file(f);
   }

   public void convertRstToEnt() {
      ht.remove("paperType");
      ht.put("paperType","1");
      String f = fname.replace(".rst",".ent");
      System.err.println("Saving " + fname + " to " + f);
      save_file(f);
   }
   
   public void convertVbmToEnt() {
      ht.remove("paperType");
      ht.put("paperType","1");
      String f = fname.replace(".vbm",".ent");
      System.err.println("Saving " + fname + " to " + f);
      save_file(f);
   }
   
   public void convertVbmToRst() {
      ht.remove("paperType");
      ht.put("paperType","3");
      
      String f = fname.replace(".vbm",".rst");
      System.err.println("Saving " + fname + " to " + f);
      save_file(f);
   }

   /**
    * Serializes the shared table to f. An empty name writes nothing, and any I/O error is only
    * printed, so callers cannot tell whether the save happened.
    */
   public void save_file(String f) {
      String fname = f;

      if (!fname.equals("")) {
         try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fname));
            out.writeObject(ht);
            out.close();
         } catch (Exception e) {
            System.err.println("Error occured :" + e.toString());
         }
      }
   }

   /**
    * Used by readPaperFromFile; the list version is stored in the shared static field and is
    * written by buildHashtable into "searchListVersion".
    */
   public PaperToHashtable(int listVersion) {
      ht = new Hashtable<String, Object>();
      searchListVersion = listVersion;
   }
	
   public Hashtable<String, Object> getHashtable() {
      return ht;
   }
	
   public void setHashtable(Hashtable<String, Object> h) {
      ht = h;
   }
	
   /**
    * Holds the major paper version of the last table read by getPaperFromHashtable, for example 47
    * from "47.0"; it is 0 until a table has been read.
    */
   public int getHashtableVersion() {
      return hashtableVersion;
   }

   public int getSearchListVersion() {
      return searchListVersion;
   }


   // Given two papers, build a list of differences.
   // Returns true if there are differences, false otherwise.
   public boolean diffHash(Paper p1, Paper p2) {
      // Each call to listHashtable rebuilds the shared table from the paper, so after diffHash the
      // table holds p2's fields and anything loaded earlier is gone.
      ArrayList<String> list1 = listHashtable(p1);
      ArrayList<String> list2 = listHashtable(p2);

      // create copies of the two sets of paper objects
      ArrayList<String> exclusive1 = listHashtable(p1);
      ArrayList<String> exclusive2 = listHashtable(p2);

      // get the items in p1 and not in p2
      exclusive1.removeAll(list2);

      // get the items in p2 and not in p1
      exclusive2.removeAll(list1);

      // remove some fields that are known to be different
      ignoreDiffFields(exclusive1);
      ignoreDiffFields(exclusive2);

      // now we chew through the differences, looking for items that
      // are only different by a little bit - like one is null and the
      // other is an empty string, for example.
      // p1 = ent file
      int size1 = exclusive1.size();
      int size2 = exclusive2.size();

      String item1 = null;
      String item2 = null;
      boolean found = false;

      int index1 = 0;
      int index2 = 0;

      // The loop runs size1 times, but index1 moves only when no match was found, because a match
      // removes the element and the next one shifts into the same slot. Example: with [a, b] where
      // a matches, a is removed, b moves to index 0 and is tested on the next pass.
      for(int i = 0; i < size1; i++) {
         item1 = exclusive1.get(index1);
         found = false;
         index2 = 0;

         // The second bound stops the inner loop once matches have shortened exclusive2 below its
         // starting size.
         for(int j = 0; j < size2 && index2 < exclusive2.size(); j++) {
            item2 = exclusive2.get(index2);

            if(almostEqual(item1, item2)) {
               // if the items are equal, remove them from the lists
               exclusive1.remove(item1);
               exclusive2.remove(item2);
               found = true;
               break;
            }

            // increment the index only when the item is not found,
            // because when the item is found we remove it (no need to
            // increment)
            if(!found) {
               index2++;
            }
         }

         if(!found) {
            index1++;
         }
      }

      // are there any differences left?
      // the first will be the ent file, second xml file
      if(exclusive1.size() > 0) {
         System.err.println("\n < < < < < < < < < < < < < < < < < < < < < < < < < < < < < < < < < < ent");
      }

      for(String e1 : exclusive1) {
         System.err.println(e1);
      }

      if(exclusive2.size() > 0) {
         System.err.println("\n > > > > > > > > > > > > > > > > > > > > > > > > > > > > > > > > > > xml");
      }

      for(String e2 : exclusive2) {
         System.err.println(e2);
      }

      // True when any line is left on either side after the ignored fields and near-matches are
      // removed.
      return (exclusive1.size() > 0 || exclusive2.size() > 0);
   }

   /**
    * Removes lines by key prefix, in place. The index moves only when nothing was removed, since a
    * removal shifts the next line into the current slot.
    */
   private void ignoreDiffFields(ArrayList<String> list) {
      // some of the differences are known, and can be ignored.

      String s;

      int index = 0;

      while(index < list.size()) {

         s = list.get(index);

         // these fields are known to be different, so ignore them
         if(s.startsWith("Completion")) {
            list.remove(s);
         }
         else if(s.startsWith("Last_edited_date")) {
            list.remove(s);
         }
         else if(s.startsWith("Last_edited_by")) {
            list.remove(s);
         }
         else if(s.startsWith("pubtype")) {
            list.remove(s);
         }
         else if(s.startsWith("Comments = ")) {
            list.remove(s);
         }
         else if(s.startsWith("multisession")) {
            list.remove(s);
         }
         else if(s.indexOf("singleSubject = ") > -1) {
            list.remove(s);
         }
         else {
            index++;
         }
      }
   }
   
   /**
    * Treats two "key = value" lines as equal when they match exactly, when both are null, empty or
    * "null", or when one starts with the other and the rest holds only whitespace and "null"
    * words. Example: "Note = abc" and "Note = abc null" match; "Note = abc" and "Note = abcd" do
    * not, because the rest "d" is a real word.
    */
   private boolean almostEqual(String line1, String line2) {
      // returns true if the lines are equal, or if one of them contains
      // a few extra fields compared to the other. Return false otherwise.
      // if one line is null, and the other is empty string or the
      // string "null" then consider these equal.

      boolean empty1 = line1 == null || "".equals(line1) || "null".equals(line1);
      boolean empty2 = line2 == null || "".equals(line2) || "null".equals(line2);

      if(empty1 && empty2) {
         return true;
      }

      if(line1.equals(line2)) {
         return true;
      }

      String substring = null;
      String tail = null;

      // is either line the "substring" of the other line?
      if(line1.startsWith(line2)) {
         substring = line2;
         tail = line1.substring(line2.length());
      }

      if(line2.startsWith(line1)) {
         substring = line1;
         tail = line2.substring(line1.length());
      }

      if(substring != null && tail != null) {
         // ignore differences in whitespace and "null" in the tail.
         // if it includes something else, then that is a difference.
         String[] pieces = tail.split("\\s+");
         for(int i = 0; i < pieces.length; i++) {
            if(pieces[i].length() > 0 && !"null".equals(pieces[i])) {
               return false;
            }
         }

         return true;
      }

      return false;
   }

   // given the paper object, get the hashtable representation of
   // the object and build a sorted list of fields. The format for
   // each element in the list is: "key = value"
   private ArrayList<String> listHashtable(Paper p) {
      if(p == null) {
         return new ArrayList<String>(0);
      }

      // the following will build the hashtable that corresponds
      // to the paper.
      ht = new Hashtable<String, Object>();
      buildHashtable(p);
      ArrayList<String> list = new ArrayList<String>(ht.size());
      String key;

      for(Enumeration<String> k = ht.keys(); k.hasMoreElements();) {
         key = k.nextElement().toString();
         list.add(key + " = " + ht.get(key).toString());
      }

      Collections.sort(list);
      return list;
   }


   // returns the string representing the hashtable for a given paper
   public String hashToString(Paper p) {
      ArrayList<String> list = listHashtable(p);
      StringBuffer buff = new StringBuffer();
      for(String s : list) {
         buff.append(s);
      }

      return buff.toString();
   }

   private void dumpHashtable() {
      System.out.println("The number of items in Hashtable is " + ht.size());
      String key;
      for(Enumeration<String> k = ht.keys(); k.hasMoreElements();) {
         key = k.nextElement().toString();
         System.out.println(key + " = " + ht.get(key).toString());
      }
   }
   
   /**
    * Returns one [key, value-as-String] row per entry. Rows follow the Hashtable enumeration
    * order, which is not sorted.
    */
   private Object[][] dumpHashtableToObject(){
      Object[][] obj = new Object[ht.size()][2];
   	
      String key;
      int count = 0;
      Object o;
      for(Enumeration<String> k = ht.keys(); k.hasMoreElements();) {
         key = k.nextElement().toString();
         o = ht.get(key);
         obj[count][0] = key;
         obj[count++][1] = o.toString();
      }
      
      return obj;
   }
   
      
   /**
    * Adds rows back into the existing table without clearing it; a key already present is
    * overwritten.
    */
   private void createHashtableFromObject(Object[][] obj){
      String key;
      Object o;
      for(int i = 0; i < obj.length; i++){
         key = (String)obj[i][0];
         o = obj[i][1];
         ht.put(key, o);
      }
   }
    
   /**
    * A null value is stored as the text "null", because Hashtable rejects null values.
    * setStringValue turns "null" back into null on reading, so a real value "null" also comes back
    * as null. Values are trimmed, so leading and trailing spaces are not saved.
    */
   private void putSingleItem(String label, String value){
      try {
         // trim the value to remove any spaces
         if(value != null) {
            ht.put(label, value.trim());
         }
         else {
            ht.put(label, "null");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes label.length, then label0, label1, and so on. The length counts every element, but
    * null elements get no key, so the reader finds no key there and keeps null. Example: {"a",
    * null} gives Lab.length=2 and Lab0=a only. A null array is saved as length "0", the same as an
    * empty array.
    */
   private void putStringArray(String label, String[] sa){
      try {
         // trim to remove any spaces
         if(sa != null) {
            if(sa.length == 0) {
               ht.put(label + ".length", "0");
            }
            else {
               ht.put(label + ".length", Integer.valueOf(sa.length).toString());
               for(int i = 0; i < sa.length; i++) {
                  if(sa[i] != null) {
                     ht.put(label+i, (sa[i]).trim());
                  }
               }
            }
         }
         else {
            ht.put(label + ".length", "0");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same layout as putStringArray, with each value written as "true" or "false".
    */
   private void putBooleanArray(String label, boolean[] sa){
      try {
         if(sa != null) {
            if(sa.length == 0) {
               ht.put(label + ".length", "0");
            }
            else {
               ht.put(label + ".length", Integer.valueOf(sa.length).toString());
               for(int i = 0; i < sa.length; i++) {
                  ht.put(label+i, Boolean.valueOf(sa[i]).toString());
               }
            }
         }
         else {
            ht.put(label + ".length", "0");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Writes every field into the shared table under version 47.0 keys. Keys must match what
    * getPaperFromHashtable reads; some population keys have no dot after the index, for example
    * "population0Gender", and the reader uses the same form. Callers must clear ht first, as
    * listHashtable does, or keys from an earlier paper stay.
    */
   public void buildHashtable(Paper p){
      // Version statement
      ht.put("paperVersion", "47.0");

      ht.put("searchListVersion",
              Integer.valueOf(searchListVersion).toString());

      putSingleItem("paperType",
              Integer.valueOf(p.paperType).toString());

      putSingleItem("sparse",
              Boolean.valueOf(p.sparse).toString());

      putSingleItem("paper_id",
              Integer.valueOf(p.paper_id).toString());

      // ALWAYS account for NULL values!!!!!
      putSingleItem("Note",
              p.Note);
      putSingleItem("Completion",
              Boolean.valueOf(p.Completion).toString());

      putSingleItem("http_link",
              p.http_link);

      putSingleItem("multisession",
              Boolean.valueOf(p.multisession).toString());
      putSingleItem("Country",
              p.Country);

      putSingleItem("Other_country",
              p.Other_country);

      //lab.length as integer and all other elements
      putStringArray("Lab",
              p.Lab);

      putSingleItem("Other_city",
              p.Other_city);
      putSingleItem("City",
              p.City);

      putSingleItem("Other_Lab",
              p.Other_lab);

      putSingleItem("Medline_number",
              p.Medline_number);

      //Publication
      putSingleItem("title",
              p.title);

      putSingleItem("journal",
              p.journal);
      putSingleItem("new_journal",
              p.new_journal);

      putSingleItem("volume",p.volume);
      putSingleItem("page_from",p.page_from);
      putSingleItem("page_to",p.page_to);
      putSingleItem("Month",p.Month);
      putSingleItem("Year",p.Year);

      putSingleItem("pubtype",p.pubtype);

      putSingleItem("abstractBody",p.abstractBody);

      putSingleItem("Prose_description",p.Prose_description);
      putSingleItem("Last_edited_date",p.Last_edited_date);

      //authors.length and then authors0 thru authorsN
      putStringArray("authors", p.authors);

      //number of keywords as integer and then keywords0 thru keywordsN
      putStringArray("keywords", p.keywords);

      // Comments are saved so that we can diffHash XML to ENT.
      putSingleItem("Comments", p.Comments);

      putSingleItem("isNotFitting", Boolean.valueOf(p.isNotFitting).toString());

      putSingleItem("hasOtherDBComponent",
              Boolean.valueOf(p.hasOtherDBComponent).toString());

      // The "va" marker tells the reader a VBMAnalysis exists; without it the va.* keys are
      // ignored.
      if(p.va != null){
         putSingleItem("va", "exists");
         putSingleItem("va.brain",p.va.getBrain());
         putSingleItem("va.brainTemplate",p.va.getBrainTemplate());
         putSingleItem("va.templateOrigin",p.va.getTemplateOrigin());
         putSingleItem("va.transform",p.va.getTransform());
         putSingleItem("va.vbmDescription",p.va.getVbmDescription());
         putSingleItem("va.mriFieldStrength",p.va.getMriFieldStrength());
         putSingleItem("va.imagingModality", p.va.getImagingModality());
         putSingleItem("va.mriResolution", p.va.getMriResolution());
         putSingleItem("va.mriSmoothingKernal", p.va.getMriSmoothingKernal());
         // Elements are written one at a time with putSingleItem, so a null element is stored as
         // "null", unlike putStringArray which skips it.
         if(p.va.getSoftware() != null) {
            // use getSoftware, returns the array
            putSingleItem("va.software.length",
               Integer.valueOf(p.va.getSoftware().length).toString());
            String[] softAry = p.va.getSoftware();
            for(int i = 0; i < softAry.length; i++) {
               putSingleItem("va.software" + i, softAry[i]);
            }
         }
      }

      // The "submiter" marker makes the reader build a Submitter; the spelling is the stored key
      // and must stay as it is.
      if(p.submiter != null){
         putSingleItem("submiter", "exists");
         putSingleItem("submiter.isAuthor",Boolean.valueOf(p.submiter.isAuthor).toString());
         putSingleItem("submiter.Coder_Name",p.submiter.Coder_Name);
         putSingleItem("submiter.Coder_Email",p.submiter.Coder_Email);
         putSingleItem("submiter.Coder_Phone",p.submiter.Coder_Phone);
         putSingleItem("submiter.Coder_Address",p.submiter.Coder_Address);

         putSingleItem("submiter.coderType",p.submiter.coderType);
      }


      //Populations (many)
      if(p.population != null)
      {
         if(p.population.length == 0)
         {
            putSingleItem("population.length", "0");
         }
         else
         {
            putSingleItem("population.length",Integer.valueOf(p.population.length).toString());

            for(int j = 0; j < p.population.length; j++)
            {
               putSingleItem("population" + j + ".Name",p.population[j].Name);

               // The diagnoses array is the new incarnation of the Diagnosis field.
               putStringArray("population" + j + ".diagnoses", p.population[j].diagnoses);

               // these two fields are the original ones for Diagnosis.
               putSingleItem("population" + j + ".Diagnosis",p.population[j].Diagnosis);
               putSingleItem("population" + j + ".concurrent",p.population[j].concurrent);

               putSingleItem("population" + j + ".Diagnosis_Desc",p.population[j].Diagnosis_Desc);

               putSingleItem("population" + j + ".IDC",p.population[j].IDC);
               putStringArray("population" + j + ".icdGeneralCode", p.population[j].icdGeneralCode);
               putStringArray("population" + j + ".icdGeneralDescription", p.population[j].icdGeneralDescription);

               // No dot after the index in this and the following population keys; the reader
               // looks for exactly these names.
               putSingleItem("population" + j + "Total_Subjects",Integer.toString(p.population[j].Total_Subjects));

               putSingleItem("population" + j + "Gender",p.population[j].Gender);
               putSingleItem("population" + j + "handin_type",p.population[j].handin_type);

               putSingleItem("population" + j + "Age_From",Integer.toString(p.population[j].Age_From));
               putSingleItem("population" + j + "Age_To",Integer.toString(p.population[j].Age_To));
               System.err.println("PaperToHashtable - Mean_Age is " + p.population[j].Mean_Age);
               putSingleItem("population" + j + "Mean_Age", Float.toString(p.population[j].Mean_Age));

               putSingleItem("population" + j + "Native_Lang", p.population[j].Native_Lang);

               putSingleItem("population" + j + "ageOfOnset", Float.toString(p.population[j].ageOfOnset));
               putSingleItem("population" + j + "durationOfIllness", p.population[j].durationOfIllness);
               putSingleItem("population" + j + "treatmentStatus", p.population[j].treatmentStatus);
               putSingleItem("population" + j + "medication", p.population[j].medication);
               putSingleItem("population" + j + "handednessRatio", p.population[j].handednessRatio);
               putSingleItem("population" + j + "genderRatio", p.population[j].genderRatio);
               putSingleItem("population" + j + "sexMatchedControls", p.population[j].sexMatchedControls);
               putSingleItem("population" + j + "ageMatchedControls", p.population[j].ageMatchedControls);

               putSingleItem("population" + j + "externalAssessmentsDescription", p.population[j].externalAssessmentsDescription);

               boolean[] ac = p.population[j].getAgeClassificationArray();
               // The reader takes exactly 7 entries, ageClassification0 to 6, for versions 43 and
               // later, so the array must have 7 elements.
               putBooleanArray("population" + j + "ageClassification", ac);

               // has external assessment array been populated and are the elements
               // of the array non-null?
               String[] extAssessments = p.population[j].getExternalAssessments();
               ExternalAssessmentWithScores[] eaws = p.population[j].getExternalAssessmentsScores();

               // Three cases follow. Complete scored assessments are written as they are.
               // Otherwise an old string array with no null elements is written with empty scores.
               // Otherwise one entry "None" with an empty score is written. A length key is
               // written in all three cases, which the reader uses to choose the scored format.
               boolean validOldEA = true;
               boolean validNewEA = true;

               // check the old external assessment array
               if(noNullArrays(extAssessments)) {
                  System.err.println("extAssessments (old array) has data.");
                  validOldEA = true;
               }
               else {
                  System.err.println("extAssessments (old array) has null arrays.");
                  validOldEA = false;
               }

               // check the protocols for ExternalAssessmentWithScores
               if(eaws != null) {
                  for(int i=0; i<eaws.length; i++) {
                     if(eaws[i] == null) {
                        System.err.println("eaws[" + i + "] assessment array is null.");
                        validNewEA = false;
                     }
                     else {
                        String a = eaws[i].getAssessment();
                        String s = eaws[i].getScore();

                        if(a == null) {
                           System.err.println("eaws[" + i + "] assessment is null.");
                           validNewEA = false;
                        }
                        if(s == null) {
                           System.err.println("eaws[" + i + "] score is null.");
                           validNewEA = false;
                        }
                     }
                  }
               }
               else {
                  validNewEA = false;
               }

               // Getting here means eaws is not null and no element, assessment or score is null.
               if(validNewEA) {
                  String[] ea = new String[eaws.length];
                  String[] es = new String[eaws.length];
                  putSingleItem("population" + j + ".externalAssessmentsAssessments.length",
                        Integer.valueOf(eaws.length).toString());
                  for(int k=0; k<eaws.length; k++) {
                     String assessment = eaws[k].getAssessment();
                     String score = eaws[k].getScore();
                     ea[k] = assessment;
                     es[k] = score;
                  }
                  putStringArray("population" + j + ".externalAssessmentsAssessments", ea);
                  putStringArray("population" + j + ".externalAssessmentsScores", es);
               }
               else if(validOldEA) {
                  // old array only: save the assessments with empty scores
                  String[] s = new String[extAssessments.length];
                  for(int k=0; k<extAssessments.length; k++) {
                     s[k] = "";
                  }
                  putSingleItem("population" + j + ".externalAssessmentsAssessments.length",
                        Integer.valueOf(extAssessments.length).toString());
                  putStringArray("population" + j + ".externalAssessmentsAssessments", extAssessments);
                  putStringArray("population" + j + ".externalAssessmentsScores", s);
               }
               else {
                  // externalAssessments array is null (not been populated)
                  putSingleItem("population" + j + ".externalAssessmentsAssessments.length", "1");

                  String[] ea = new String[1];
                  String[] es = new String[1];
                  ea[0] = "None";
                  es[0] = "";

                  putStringArray("population" + j + ".externalAssessmentsAssessments", ea);
                  putStringArray("population" + j + ".externalAssessmentsScores", es);
               }
            }
         } // else from if p.population.length == 0
      } // if p.population != null
      else {
         putSingleItem("population.length", "0");
      } // else from if p.population != null

      // tasks are only saved for functional papers
      if(p.paperType == Paper.PAPER_TYPE_FUNC && p.tasks != null)
      {
         if(p.tasks.length == 0)
         {
            putSingleItem("tasks.length", "0");
         }
         else
         {
            putSingleItem("tasks.length", Integer.valueOf(p.tasks.length).toString());

            for(int k = 0; k < p.tasks.length; k++)
            {
               putSingleItem("tasks" + k + ".task_name",p.tasks[k].task_name);

               if(p.tasks[k].stimuly != null)
               {
                  if(p.tasks[k].stimuly.length == 0)
                  {
                     putSingleItem("tasks" + k + ".stimuly.length", "0");
                  }
                  else
                  {
                     putSingleItem("tasks" + k + ".stimuly.length",
                           Integer.valueOf(p.tasks[k].stimuly.length).toString());

                     for(int l = 0; l < p.tasks[k].stimuly.length; l++)
                     {
                        putSingleItem("tasks" + k + ".stimuly" + l + ".Stimulus_modality",
                              p.tasks[k].stimuly[l].Stimulus_modality);
                        putSingleItem("tasks" + k + ".stimuly" + l + ".Stimulus_type",
                              p.tasks[k].stimuly[l].Stimulus_type);
                        putSingleItem("tasks" + k + ".stimuly" + l + ".stimulusContent",
                              p.tasks[k].stimuly[l].stimulusContent);
                        putSingleItem("tasks" + k + ".stimuly" + l + ".stimulusLaterality",
                              p.tasks[k].stimuly[l].stimulusLaterality);
                        putSingleItem("tasks" + k + ".stimuly" + l + ".Stimulus_descr",
                              p.tasks[k].stimuly[l].Stimulus_descr);
                     }
                  }
               }
               else
               {
                  putSingleItem("tasks" + k + ".stimuly.length", "0");
               }

               if(p.tasks[k].response != null)
               {
                  if(p.tasks[k].response.length == 0)
                  {
                     putSingleItem("tasks" + k + ".response.length", "0");
                  }
                  else
                  {
                     putSingleItem("tasks" + k + ".response.length",
                           Integer.valueOf(p.tasks[k].response.length).toString());

                     for(int m = 0; m < p.tasks[k].response.length; m++)
                     {
                        putSingleItem("tasks" + k + ".response" + m + ".effect",
                              p.tasks[k].response[m].effect);
                        putSingleItem("tasks" + k + ".response" + m + ".description",
                              p.tasks[k].response[m].description);
                        putSingleItem("tasks" + k + ".response" + m + ".Responce_type",
                              p.tasks[k].response[m].Responce_type);
                        putSingleItem("tasks" + k + ".response" + m + ".responseLaterality",
                              p.tasks[k].response[m].responseLaterality);
                     }
                  }
               }
               else
               {
                  putSingleItem("tasks" + k + ".response.length", "0");
               }

               if(p.tasks[k].instractions != null)
               {
                  if(p.tasks[k].instractions.length == 0)
                  {
                     putSingleItem("tasks" + k + ".instractions.length", "0");
                  }
                  else
                  {
                     putSingleItem("tasks" + k + ".instractions.length",
                           Integer.valueOf(p.tasks[k].instractions.length).toString());

                     for(int n = 0; n < p.tasks[k].instractions.length; n++)
                     {
                        putSingleItem("tasks" + k + ".instractions" + n + ".Instruction",
                              p.tasks[k].instractions[n].Instruction);
                        putSingleItem("tasks" + k + ".instractions" + n + ".Instruction_descr",
                              p.tasks[k].instractions[n].Instruction_descr);
                     }
                  }
               }
               else
               {
                  putSingleItem("tasks" + k + ".instractions.length", "0");
               }

               putStringArray("tasks" + k + ".External_variables", p.tasks[k].External_variables);
               putSingleItem("tasks" + k + ".External_description", p.tasks[k].External_description);
               putSingleItem("tasks" + k + ".Description",p.tasks[k].Description);
            }
         }
      }

      // Sessions
      if(p.sessions != null){
         if(p.sessions.length == 0)
         {
            putSingleItem("sessions.length", "0");
         }
         else
         {
            putSingleItem("sessions.length", Integer.valueOf(p.sessions.length).toString());

            for(int i = 0; i < p.sessions.length; i++)
            {
               putSingleItem("sessions" + i + ".Name", p.sessions[i].Name);
               // The Note field is stored under the key ".Description", and the reader reads it
               // back into Note.
               putSingleItem("sessions" + i + ".Description", p.sessions[i].Note);
            }
         }
      }else{
         putSingleItem("sessions.length", "0");
      }

      if(p.experiments != null){
         if(p.experiments.length == 0) {
            putSingleItem("experiments.length", "0");
         }
         else {
            putSingleItem("experiments.length", Integer.valueOf(p.experiments.length).toString());

            for(int o = 0; o < p.experiments.length; o++){

               putSingleItem("experiments" + o + ".Name",p.experiments[o].Name);

               // elements of Contexts just converted to strings
               putStringArray("experiments" + o + ".Contexts", p.experiments[o].Contexts);

               putStringArray("experiments" + o + ".drugEffects", p.experiments[o].drugEffects);

               // save the first functional modality as the experiment's imaging modality
               if(p.experiments[o].functional_modalities != null &&
                     p.experiments[o].functional_modalities[0] != null &&
                     p.experiments[o].functional_modalities[0].Modality != null &&
                     !p.experiments[o].functional_modalities[0].Modality.equals("")) {
                  putSingleItem("experiments" + o + ".imagingModality",
                        p.experiments[o].functional_modalities[0].Modality);
                  putSingleItem("experiments" + o + ".comments",
                        p.experiments[o].functional_modalities[0].Comments);
               }

               putStringArray("experiments" + o + ".Sessions", p.experiments[o].Sessions);

               // Written only when there is at least one entry, so an empty or null array writes
               // no keys and the reader leaves the field null.
               if(p.experiments[o].externalAssessmentsUsed != null &&
                     p.experiments[o].externalAssessmentsUsed.length > 0) {
                  putSingleItem("experiments" + o + ".externalAssessmentsUsed.length",
                        Integer.valueOf(p.experiments[o].externalAssessmentsUsed.length).toString());
                  putStringArray("experiments" + o + ".externalAssessmentsUsed",
                        p.experiments[o].externalAssessmentsUsed);
               }

               // Anatomical and resting papers have a vbm object that is read here without a null
               // check, so for these types every experiment needs one.
               if(p.paperType==Paper.PAPER_TYPE_ANAT || p.paperType==Paper.PAPER_TYPE_REST)
               {
                  putSingleItem("experiments" + o + ".contrastGrayMatter",
                        Boolean.valueOf(p.experiments[o].vbm.getContrastGrayMatter()).toString());
                  putSingleItem("experiments" + o + ".contrastWhiteMatter",
                        Boolean.valueOf(p.experiments[o].vbm.getContrastWhiteMatter()).toString());
                  putSingleItem("experiments" + o + ".contrastCsi",
                        Boolean.valueOf(p.experiments[o].vbm.getContrastCsi()).toString());
                  putSingleItem("experiments" + o + ".contrastUnknown",
                        Boolean.valueOf(p.experiments[o].vbm.getContrastUnknown()).toString());

                  // elements converted to strings
                  // array may be null.
                  if(p.experiments[o].vbm.externalAssessment != null) {
                     if(p.experiments[o].vbm.getExternalAssessment().length == 0) {
                        putSingleItem("experiments" + o + ".externalAssessments.length", "0");
                     }
                     else {
                        putSingleItem("experiments" + o + ".externalAssessments.length",
                              Integer.valueOf(p.experiments[o].vbm.externalAssessment.length).toString());

                        putStringArray("experiments" + o + ".externalAssessments",
                              p.experiments[o].vbm.externalAssessment);
                     }
                  }
                  else {
                     // fall back to the assessments used field, otherwise it's empty
                     if(p.experiments[o].externalAssessmentsUsed != null &&
                           p.experiments[o].externalAssessmentsUsed.length > 0) {

                        putSingleItem("experiments" + o + ".externalAssessments.length",
                              Integer.valueOf(p.experiments[o].externalAssessmentsUsed.length).toString());

                        putStringArray("experiments" + o + ".externalAssessments",
                              p.experiments[o].externalAssessmentsUsed);
                     }
                     else {
                        putSingleItem("experiments" + o + ".externalAssessments.length", "0");
                     }
                  }

                  putSingleItem("experiments" + o + ".externalDescription",
                        p.experiments[o].vbm.getExternalDescription());

                  putSingleItem("experiments" + o + ".threshold",
                        p.experiments[o].vbm.getThreshold());

                  putSingleItem("experiments" + o + ".extent",
                        p.experiments[o].vbm.getExtent());

                  putSingleItem("experiments" + o + ".thresholding",
                        p.experiments[o].vbm.getThresholding());

                  putSingleItem("experiments" + o + ".correctedForMultipleComparisons",
                        p.experiments[o].vbm.getCorrectedForMultipleComparisons());

                  putSingleItem("experiments" + o + ".optimized",
                        p.experiments[o].vbm.getOptimized());

                  putSingleItem("experiments" + o + ".observedChanges",
                        p.experiments[o].vbm.getObservedChanges());

                  putSingleItem("experiments" + o + ".roiBasedAnalysis",
                        p.experiments[o].vbm.getRoiBasedAnalysis());

                  putSingleItem("experiments" + o + ".coordinates",
                        p.experiments[o].vbm.getCoordinates());
               }
               if(p.paperType==Paper.PAPER_TYPE_FUNC){
                  putStringArray("experiments" + o + ".experiment_class",
                        p.experiments[o].experiment_class);
                  putStringArray("experiments" + o + ".conditions",
                        p.experiments[o].conditions);
               }

               putSingleItem("experiments" + o + ".singleSubject", Boolean.valueOf(p.experiments[o].singleSubject).toString());
               putSingleItem("experiments" + o + ".activations", Boolean.valueOf(p.experiments[o].activations).toString());
               putSingleItem("experiments" + o + ".lowLevelControl", Boolean.valueOf(p.experiments[o].lowLevelControl).toString());

               // experiment's contrast - this is only for functional
               if(p.paperType==Paper.PAPER_TYPE_FUNC && p.experiments[o].contrast != null) {

                  putSingleItem("experiments" + o + ".contrast.stimulusModality",
                        Boolean.valueOf(p.experiments[o].contrast.stimulusModality).toString());
                  putSingleItem("experiments" + o + ".contrast.stimulusType",
                        Boolean.valueOf(p.experiments[o].contrast.stimulusType).toString());
                  putSingleItem("experiments" + o + ".contrast.stimulusRate",
                        Boolean.valueOf(p.experiments[o].contrast.stimulusRate).toString());

                  putSingleItem("experiments" + o + ".contrast.responseModality",
                        Boolean.valueOf(p.experiments[o].contrast.responseModality).toString());
                  putSingleItem("experiments" + o + ".contrast.responseType",
                        Boolean.valueOf(p.experiments[o].contrast.responseType).toString());
                  putSingleItem("experiments" + o + ".contrast.responseRate",
                        Boolean.valueOf(p.experiments[o].contrast.responseRate).toString());

                  putSingleItem("experiments" + o + ".contrast.instruction",
                        Boolean.valueOf(p.experiments[o].contrast.instruction).toString());
                  putSingleItem("experiments" + o + ".contrast.group",
                        Boolean.valueOf(p.experiments[o].contrast.group).toString());
                  putSingleItem("experiments" + o + ".contrast.session",
                        Boolean.valueOf(p.experiments[o].contrast.session).toString());
                  putSingleItem("experiments" + o + ".contrast.externalVariable",
                        Boolean.valueOf(p.experiments[o].contrast.externalVariable).toString());
                  putSingleItem("experiments" + o + ".contrast.experienceDependentChange",
                        Boolean.valueOf(p.experiments[o].contrast.experienceDependentChange).toString());

                  putSingleItem("experiments" + o + ".contrast.description",
                        p.experiments[o].contrast.description);
               }

               // array may be null.
               putStringArray("experiments" + o + ".population_groups_used", p.experiments[o].population_groups_used);

               putSingleItem("experiments" + o + ".activations", Boolean.valueOf(p.experiments[o].activations).toString());
               putSingleItem("experiments" + o + ".lowLevelControl", Boolean.valueOf(p.experiments[o].lowLevelControl).toString());

               // array may be null.
               putStringArray("experiments" + o + ".population_groups_used",
                     p.experiments[o].population_groups_used);

               // Behavioral domains are kept only for functional papers; the reader also reads
               // them only for that type.
               if(p.paperType==Paper.PAPER_TYPE_FUNC && p.experiments[o].Behavioral_domain != null){
                  if(p.experiments[o].Behavioral_domain.length == 0) {
                     putSingleItem("experiments" + o + ".Behavioral_domain.length", "0");
                  }
                  else {
                     putSingleItem("experiments" + o + ".Behavioral_domain.length",
                           Integer.valueOf(p.experiments[o].Behavioral_domain.length).toString());

                     for(int t = 0; t < p.experiments[o].Behavioral_domain.length; t++){
                        putSingleItem("experiments" + o + ".Behavioral_domain" + t + ".effect",
                              p.experiments[o].Behavioral_domain[t].effect);
                     }
                  }
               }

               if(p.experiments[o].functional_modalities != null) {
                  if(p.experiments[o].functional_modalities.length == 0) {
                     putSingleItem("experiments" + o + ".functional_modalities.length", "0");
                  }
                  else {
                     putSingleItem("experiments" + o + ".functional_modalities.length",
                           Integer.valueOf(p.experiments[o].functional_modalities.length).toString());

                     for(int v = 0; v < p.experiments[o].functional_modalities.length; v++){
                        putSingleItem("experiments" + o + ".functional_modalities" + v + ".Modality",
                              p.experiments[o].functional_modalities[v].Modality);
                        putSingleItem("experiments" + o + ".functional_modalities" + v + ".Comments",
                              p.experiments[o].functional_modalities[v].Comments);
                     }
                  }
               }

               if(p.experiments[o].locations == null)
               {
                  putSingleItem("experiments" + o + ".locations.length", "0");
               }
               else
               {
                  if(p.experiments[o].locations.length == 0)
                  {
                     putSingleItem("experiments" + o + ".locations.length", "0");
                  }
                  else
                  {
                     putSingleItem("experiments" + o + ".locations.length",
                           Integer.valueOf(p.experiments[o].locations.length).toString());

                     // Each location writes exactly three coordinates, which the reader reads back
                     // as floats.
                     for(int w = 0; w < p.experiments[o].locations.length; w++)
                     {
                        putSingleItem("experiments" + o + ".locations" + w + ".Location_ID",
                              Integer.valueOf(p.experiments[o].locations[w].Location_ID).toString());
                        putSingleItem("experiments" + o + ".locations" + w + ".Coordinates[0]",
                              Float.valueOf(p.experiments[o].locations[w].Coordinates[0]).toString());
                        putSingleItem("experiments" + o + ".locations" + w + ".Coordinates[1]",
                              Float.valueOf(p.experiments[o].locations[w].Coordinates[1]).toString());
                        putSingleItem("experiments" + o + ".locations" + w + ".Coordinates[2]",
                              Float.valueOf(p.experiments[o].locations[w].Coordinates[2]).toString());

                        putSingleItem("experiments" + o + ".locations" + w + ".Publ_SPI_Val",
                              p.experiments[o].locations[w].Publ_SPI_Val);
                        putSingleItem("experiments" + o + ".locations" + w + ".SPI_Unit",
                              p.experiments[o].locations[w].SPI_Unit);
                        putSingleItem("experiments" + o + ".locations" + w + ".Extend",
                              p.experiments[o].locations[w].Extend);
                     }
                  }
               }
            } // for o = 0; o < experiments.length
         } // experiments.length != 0
      }
      else
      {
         putSingleItem("experiments.length", "0");
      }
   }
    
   /**
    * Sets the shared file name first, because papers older than version 44 take their type from
    * its extension.
    */
   public Paper getPaperFromHashtable(String f){
      setFName(f);
      return getPaperFromHashtable();
   }

   /**
    * Returns false for a null array or one with any null element; an empty array gives true.
    */
   private boolean noNullArrays(String[] a) {
      // if the array is null, return false. If any of its elements are null,
      // return false, otherwise return true.
      if(a == null) {
         return false;
      }

      for(int i = 0; i < a.length; i++) {
         if(a[i] == null) {
            return false;
         }
      }

      return true;
   }
	
   /**
    * Sets a string value to the object, but checks for null/"null".
    * Assuming the value is valid, strips out the white spaces
    */
   private String setStringValue(String s) {
      if(s == null || s.equals("null"))
         return null;
      else
         return s.trim();
   }
    
   public void setFName(String path){
      fname = path;
   }
    
   /**
    * Builds a Paper from the shared table. Each field is read only from the versions that stored
    * it, and fields saved under older key names are moved to their current place. The whole body
    * is in one try, so any missing key or bad number stops reading there and a partly filled Paper
    * is returned after the stack trace is printed.
    */
   public Paper getPaperFromHashtable(){
        
      Paper p = new Paper();

      try { 
         Integer pType;
         if(ht.containsKey("paperType")){
            pType = Integer.valueOf((String) ht.get("paperType"));
            if(pType == Paper.PAPER_TYPE_FUNC){
               System.out.println("functional paper");
            }
            else if(pType == Paper.PAPER_TYPE_ANAT){
               System.out.println("structural paper");
            }
            else if(pType == Paper.PAPER_TYPE_REST){
               System.out.println("resting paper");
            }
            else{
               System.out.println("unknown paper");
            }
         }

         // A table without "paperVersion" fails here, so the returned Paper has only its defaults.
         int paperVersion = Float.valueOf((String)ht.get("paperVersion")).intValue();     
         hashtableVersion = paperVersion;
         p.hashtableVersion = hashtableVersion;

         // since version 44, the paper type is stored
         if(paperVersion >= 44){
            // Stored as a decimal string, for example "1", "2" or "3", matching what the convert
            // methods write.
            p.paperType = Integer.valueOf((String) ht.get("paperType"));
         }
         else{
            // before version 44, the paper type was determined by
            // the file extension.
            if(fname != null && fname.endsWith(".ent")){
               p.paperType = Paper.PAPER_TYPE_FUNC;
            }
            else if(fname != null && fname.endsWith(".vbm")){
               p.paperType = Paper.PAPER_TYPE_ANAT;
            }
            else if(fname != null && fname.endsWith(".rst")){
               p.paperType = Paper.PAPER_TYPE_REST;
            }
            else{
               System.err.println("ERROR: cannot determine file type");
            }
         }

         // since version 29, we have the concept of sparse and dense papers.
         if(paperVersion >= 29){
            p.sparse = Boolean.valueOf((String) ht.get("sparse"));
         }

         // since version 28, we have the search list version
         if(paperVersion >= 28){
            p.searchListVersion = Integer.valueOf((String) ht.get("searchListVersion"));
         }

         p.paper_id = Integer.valueOf((String) ht.get("paper_id"));
         p.Note = this.setStringValue((String) ht.get("Note"));
         p.Completion = Boolean.valueOf((String) ht.get("Completion"));
         p.Prose_description = this.setStringValue((String) ht.get("Prose_description"));

         p.http_link = this.setStringValue((String) ht.get("http_link"));
         p.multisession = Boolean.valueOf((String) ht.get("multisession"));
         p.Country = this.setStringValue((String) ht.get("Country"));
         p.Other_country = this.setStringValue((String) ht.get("Other_country"));

         // p.City and p.Other_city were added in version 10 and 11
         if(paperVersion >= 10){
            p.City = this.setStringValue((String) ht.get("City"));
         }
         if(paperVersion >= 11){
            p.Other_city = this.setStringValue((String) ht.get("Other_city")); 
         }        

         // Before version 6 Lab was one value under the key "Lab"; it becomes a one-element array.
         if(paperVersion >= 6){
            if(ht.containsKey("Lab.length")) {
               int LabLength = Integer.valueOf((String) ht.get("Lab.length")).intValue();
               if(LabLength > 0){
                  p.Lab = new String[LabLength];
                  for(int j=0;j<LabLength;j++){
                     p.Lab[j] = this.setStringValue((String) ht.get("Lab"+j));
                  }
               }
            }
         }
         else{
            p.Lab = new String[1];
            p.Lab[0] = this.setStringValue((String) ht.get("Lab"));
         }

         p.Other_lab = this.setStringValue((String) ht.get("Other_Lab")); 
         p.Medline_number = this.setStringValue((String) ht.get("Medline_number")); 

         // before version 34, the VBM analysis fields were stored under "s_n";
         // put them together here into the VBMAnalysis object
         if(paperVersion < 34 && ht.containsKey("s_n")) {
            p.va = new VBMAnalysis();

            int Brain_UsedLength = Integer.valueOf((String) ht.get("s_n.Brain_Used.length")).intValue();

            if(Brain_UsedLength > 0){
               p.va.setBrainTemplate(this.setStringValue((String) ht.get("s_n.Brain_Used0")));
            }

            if(paperVersion >= 33) {
               p.va.setBrain(this.setStringValue((String) ht.get("s_n.brain")));
            }
            if(paperVersion >= 32) {
               p.va.setVbmSoftware(this.setStringValue((String) ht.get("s_n.software")));
               p.va.setTransform(this.setStringValue((String) ht.get("s_n.transform"))); 
            }

            p.va.setTemplateOrigin(this.setStringValue((String) ht.get("s_n.TheOrigin")));
         }

         // A "va" marker from a newer file replaces the VBMAnalysis built from "s_n" keys above.
         if(ht.containsKey("va")) {
            p.va = new VBMAnalysis();

            p.va.setBrainTemplate(this.setStringValue((String) ht.get("va.brainTemplate")));
            p.va.setTemplateOrigin(this.setStringValue((String) ht.get("va.templateOrigin")));

            String vbmD = (String)ht.get("va.vbmDescription");

            p.va.setVbmSoftware(this.setStringValue((String) ht.get("va.vbmSoftware")));
            if(paperVersion >= 32) {
               p.va.setTransform(this.setStringValue((String) ht.get("va.transform")));
            }
            if(paperVersion >= 33) {
               p.va.setBrain(this.setStringValue((String) ht.get("va.brain")));
            }

            p.va.setMriFieldStrength(this.setStringValue((String) ht.get("va.mriFieldStrength")));
            p.va.setMriResolution(this.setStringValue((String) ht.get("va.mriResolution")));
            p.va.setMriSmoothingKernal(this.setStringValue((String) ht.get("va.mriSmoothingKernal")));

            if(paperVersion < 35){
               p.va.setOptimized(this.setStringValue((String) ht.get("va.optimized")));
            }

            // From version 39 imagingModality is stored. A stored "null" falls back to the first
            // experiment's first functional modality when that key exists. Before 39 that modality
            // is always used.
            if(paperVersion >= 39){
               p.va.setImagingModality((String)ht.get("va.imagingModality"));
               if(p.va.getImagingModality().equals("null") &&
                     ht.containsKey("experiments0.functional_modalities0.Modality")) {
                  // the imagingModality wasn't stored; bring it back
                  // from experiments[0].functional_modalities[0].Modality
                  p.va.setImagingModality((String)ht.get("experiments0.functional_modalities0.Modality"));
               }

               p.va.setVbmDescription(this.setStringValue(vbmD));
            }
            else {
               p.va.setImagingModality((String)ht.get("experiments0.functional_modalities0.Modality"));

               // description needs to get any entry in experiments0.functional_modalities0.Comments
               String fd = (String)ht.get("experiments0.functional_modalities0.Comments");
               // Before version 39 the description is vbmD and the first modality comments joined
               // by a newline when both are non-empty, otherwise whichever one is non-empty.
               // Example: "x" and "y" give "x\ny".
               String finalD = "";
               if(!vbmD.equals("")) {
                  finalD = vbmD;
               }

               if(fd != null) {
                  if(!vbmD.equals("") && !fd.equals("")) {
                     finalD += "\n" + fd;
                  }
                  if(vbmD.equals("") && !fd.equals("")) {
                     finalD = fd;
                  }
               }
               p.va.setVbmDescription(finalD);
            }

            // since version 42, the VBM software is stored as an array
            if(paperVersion >= 42 && ht.containsKey("va.software.length")){
               String[] tmpSoftware = null;
               String softString = null;

               int softwareLength = Integer.valueOf((String) ht.get("va.software.length")).intValue();

               if(softwareLength == 0) {
                  if(ht.containsKey("va.vbmSoftware")) {
                     softString = (String)ht.get("va.vbmSoftware");

                     tmpSoftware = new String[1];
                     tmpSoftware[0] = softString;
                  }
                  else {
                     softString = "";
                  }
               }
               else {
                  tmpSoftware = new String[softwareLength];

                  for(int i = 0; i < softwareLength; i++) {
                     tmpSoftware[i] = this.setStringValue((String) ht.get("va.software" + i));
                  }
               }

               if(tmpSoftware != null && tmpSoftware.length > 0) {
                  p.va.setSoftware(tmpSoftware);
               }
            }
         }

         // Sessions exist from version 5; the length key is required, and a missing key ends
         // reading through the catch.
         if(paperVersion >= 5){
            int sessionsLength = Integer.valueOf((String) ht.get("sessions.length")).intValue();
            if(sessionsLength > 0){
               p.sessions = new Sessions[sessionsLength];
               if(p.sessions != null)
               {
                  if(p.sessions.length > 0){
                     for(int i=0; i < p.sessions.length; i++){
                        p.sessions[i] = new Sessions();
                        p.sessions[i].Name = this.setStringValue((String) ht.get("sessions" + i + ".Name"));                              
                        p.sessions[i].Note = this.setStringValue((String) ht.get("sessions" + i + ".Description"));
                     }
                  }
               }
            }
         }

         if(paperVersion >= 2){
            if(ht.containsKey("submiter")) {
               p.submiter = new Submitter();
               // isAuthor exists only from version 19 and coderType from version 18; older files
               // keep the Submitter defaults.
               if(paperVersion >= 19){
                  p.submiter.isAuthor = Boolean.valueOf((String) ht.get("submiter.isAuthor"));
               }
               p.submiter.Coder_Name = this.setStringValue((String) ht.get("submiter.Coder_Name")); 
               p.submiter.Coder_Email = this.setStringValue((String) ht.get("submiter.Coder_Email")); 
               p.submiter.Coder_Phone = this.setStringValue((String) ht.get("submiter.Coder_Phone")); 
               p.submiter.Coder_Address = this.setStringValue((String) ht.get("submiter.Coder_Address")); 

               if(paperVersion >= 18){
                  p.submiter.coderType = this.setStringValue((String) ht.get("submiter.coderType")); 
               }
            }
         }

         p.title = this.setStringValue((String) ht.get("title"));
         p.journal = this.setStringValue((String) ht.get("journal"));
         p.new_journal = this.setStringValue((String) ht.get("new_journal"));

         p.volume = this.setStringValue((String) ht.get("volume"));
         p.page_from = this.setStringValue((String) ht.get("page_from"));
         p.page_to = this.setStringValue((String) ht.get("page_to"));
         p.Month = this.setStringValue((String) ht.get("Month"));
         p.Year = this.setStringValue((String) ht.get("Year"));

         p.pubtype = this.setStringValue((String) ht.get("pubtype"));

         p.abstractBody = this.setStringValue((String) ht.get("abstractBody"));
         p.Last_edited_date = this.setStringValue((String) ht.get("Last_edited_date"));

         //Authors
         int authorsLength = Integer.valueOf((String) ht.get("authors.length")).intValue();

         if(authorsLength > 0){
            p.authors = new String[authorsLength];
            for(int hh=0;hh<authorsLength;hh++){
               p.authors[hh] = new String();
               p.authors[hh] = this.setStringValue((String) ht.get("authors"+hh));   
            }
         }

         if(ht.containsKey("keywords.length")){
            int keywordsLength = Integer.valueOf((String) ht.get("keywords.length")).intValue();
            if(keywordsLength > 0){
               p.keywords = new String[keywordsLength];
               for(int ii=0;ii<keywordsLength;ii++){
                  p.keywords[ii] = new String();
                  p.keywords[ii] = this.setStringValue((String) ht.get("keywords"+ii));
               }
            }
         }

         // Comments are read so that we can diffHash XML to ENT.
         if(paperVersion >= 13){
            p.Comments = this.setStringValue((String) ht.get("Comments"));
         }

         if(paperVersion >= 28){
            p.isNotFitting = Boolean.valueOf((String) ht.get("isNotFitting"));
         }

         if(paperVersion >= 31){
            p.hasOtherDBComponent = Boolean.valueOf((String) ht.get("hasOtherDBComponent"));
         }

         // allTaskEVs is a set of all the task External Variable names.
         TreeSet<String> allTaskEVs = new TreeSet<String>();
         TreeSet<String> extVarDescription = new TreeSet<String>();

         // read the tasks - start with the task_name string array,
         // then stimuly, response and instraction structures
         if(p.paperType==Paper.PAPER_TYPE_FUNC && ht.containsKey("tasks.length")){

            int tasksLength = Integer.valueOf((String) ht.get("tasks.length")).intValue();
            if(tasksLength > 0){

               p.tasks = new Task[tasksLength];

               for(int x = 0; x < tasksLength; x++){
                  p.tasks[x] = new Task();

                  p.tasks[x].task_name = this.setStringValue((String) ht.get("tasks"+x+".task_name"));

                  // First, we get the stimuly data
                  int tasksStimulyLength = Integer.valueOf((String)ht.get("tasks" + x + ".stimuly.length")).intValue();

                  p.tasks[x].stimuly = new Stimulus[tasksStimulyLength];

                  for(int y = 0; y < tasksStimulyLength; y++){
                     p.tasks[x].stimuly[y] = new Stimulus();

                     p.tasks[x].stimuly[y].Stimulus_modality =
                           this.setStringValue((String) ht.get("tasks"+x+".stimuly"+y+".Stimulus_modality"));

                     // versions 7 to 13 stored the type as Stimulus_subtype
                     if(paperVersion >= 7 && paperVersion < 14){
                        p.tasks[x].stimuly[y].Stimulus_type = this.setStringValue((String) ht.get("tasks"+x+".stimuly"+y+".Stimulus_subtype"));
                     }
                     else{
                        p.tasks[x].stimuly[y].Stimulus_type = this.setStringValue((String) ht.get("tasks"+x+".stimuly"+y+".Stimulus_type"));
                     }

                     // Content and laterality did not exist before versions 39 and 40; they are
                     // set to "" there instead of null.
                     if(paperVersion >= 39){
                        p.tasks[x].stimuly[y].stimulusContent = this.setStringValue((String) ht.get("tasks"+x+".stimuly"+y+".stimulusContent"));
                     }
                     else{
                        p.tasks[x].stimuly[y].stimulusContent = "";
                     }

                     if(paperVersion >= 40) {
                        p.tasks[x].stimuly[y].stimulusLaterality = this.setStringValue((String) ht.get("tasks"+x+".stimuly"+y+".stimulusLaterality"));
                     }
                     else {
                        p.tasks[x].stimuly[y].stimulusLaterality = "";
                     }

                     p.tasks[x].stimuly[y].Stimulus_descr = this.setStringValue((String) ht.get("tasks"+x+".stimuly"+y+".Stimulus_descr"));
                  }

                  // Second, we get the response data
                  int tasksResponseLength;

                  // the response field may be missing
                  if(ht.get("tasks" + x + ".response.length") == null) {
                     tasksResponseLength = 0;
                  }
                  else {
                     tasksResponseLength =
                           Integer.valueOf((String)ht.get("tasks" + x + ".response.length")).intValue();
                  }

                  if(tasksResponseLength > 0) {
                     p.tasks[x].response = new Effect[tasksResponseLength];

                     for(int z = 0; z < p.tasks[x].response.length; z++){
                        p.tasks[x].response[z] = new Effect();

                        p.tasks[x].response[z].effect = this.setStringValue((String) ht.get("tasks"+x+".response"+z+".effect"));
                        p.tasks[x].response[z].description = this.setStringValue((String) ht.get("tasks"+x+".response"+z+".description"));

                        if(paperVersion >= 7){
                           p.tasks[x].response[z].Responce_type = this.setStringValue((String) ht.get("tasks"+x+".response"+z+".Responce_type"));
                        }

                        if(paperVersion >= 40) {
                           p.tasks[x].response[z].responseLaterality =
                                 this.setStringValue((String) ht.get("tasks"+x+".response"+z+".responseLaterality"));
                        }
                        else {
                           p.tasks[x].response[z].responseLaterality = "";
                        }
                     }
                  }

                  // Third, we get the instruction data
                  int tasksInstractionsLength;

                  if(ht.get("tasks" + x + ".instractions.length") == null) {
                     tasksInstractionsLength = 0;
                  }
                  else {
                     tasksInstractionsLength =
                           Integer.valueOf((String)ht.get("tasks" + x + ".instractions.length")).intValue();
                  }

                  if(tasksInstractionsLength > 0){
                     p.tasks[x].instractions = new Instructions[tasksInstractionsLength];

                     for(int aa = 0; aa < p.tasks[x].instractions.length; aa++){
                        p.tasks[x].instractions[aa] = new Instructions();

                        p.tasks[x].instractions[aa].Instruction = this.setStringValue((String) ht.get("tasks"+x+".instractions"+aa+".Instruction"));
                        p.tasks[x].instractions[aa].Instruction_descr = this.setStringValue((String) ht.get("tasks"+x+".instractions"+aa+".Instruction_descr"));
                     }
                  }

                  // first case - non-VBM paper before version 41
                  if(paperVersion < 41 && !p.vbm) {
                     int tasksExternal_variablesLength =
                           Integer.valueOf((String)ht.get("tasks" + x + ".External_variables.length")).intValue();
                     p.tasks[x].External_variables = new String[tasksExternal_variablesLength];

                     for(int bb = 0; bb < tasksExternal_variablesLength; bb++) {
                        p.tasks[x].External_variables[bb] = new String();
                        p.tasks[x].External_variables[bb] = 
                              this.setStringValue((String) ht.get("tasks" + x + ".External_variables" + bb));

                        // add the external variable to the treeSet
                        allTaskEVs.add(p.tasks[x].External_variables[bb]);
                     }
                  }
                  else{
                     if(ht.containsKey("tasks" + x + ".External_variables.length")) {
                        int tasksExternal_variablesLength = 
                              Integer.valueOf((String)ht.get("tasks" + x + ".External_variables.length")).intValue();
                        p.tasks[x].External_variables = new String[tasksExternal_variablesLength];

                        for(int bb = 0; bb < tasksExternal_variablesLength; bb++) {
                           p.tasks[x].External_variables[bb] = new String();
                           p.tasks[x].External_variables[bb] =
                                 this.setStringValue((String) ht.get("tasks" + x + ".External_variables" + bb));
                           // add the external variable to the list
                           allTaskEVs.add(p.tasks[x].External_variables[bb]);
                        }
                     }
                  }

                  // "None" is dropped once a real variable is present. Example: {"IQ","None"}
                  // becomes {"IQ"}, while {"None"} stays.
                  if(allTaskEVs.size() > 1 && allTaskEVs.contains("None")) {
                     allTaskEVs.remove("None");
                  }

                  // only read before version 41
                  if(paperVersion < 41) {
                     /* External_description goes with exvar, not individual tasks. */
                     p.tasks[x].External_description =
                           this.setStringValue((String) ht.get("tasks" + x + ".External_description"));

                     if(p.tasks[x].External_description != null && !p.tasks[x].External_description.equals("")) {
                        extVarDescription.add(p.tasks[x].External_description);
                     }
                  }

                  if(paperVersion >= 3){
                     p.tasks[x].Description = this.setStringValue((String) ht.get("tasks"+x+".Description"));
                  }
               }
            }
         }

         //Populations (many)
         if(ht.containsKey("population.length")){

            int populationLength = Integer.valueOf((String) ht.get("population.length")).intValue();

            if(populationLength > 0){
               p.population = new Population[populationLength];
               for(int k = 0; k < populationLength; k++){
                  p.population[k] = new Population();

                  // in version 1 Name was not used and Diagnosis was.
                  if(paperVersion == 1){
                     p.population[k].Name =
                           this.setStringValue((String) ht.get("population"+k+".Diagnosis"));
                  }
                  else {
                     // From version 37 diagnoses is an array. The TreeSet drops null, "null",
                     // empty and duplicate entries and sorts the rest, so diagnoses[0] is the
                     // first alphabetically, not the first stored. Diagnosis takes that first
                     // entry; concurrent is set only when exactly two remain. Example:
                     // {"b","a","a"} gives diagnoses {"a","b"}, Diagnosis "a", concurrent "b".
                     if(paperVersion > 36){
                        int diagnosesLength =
                              Integer.valueOf((String)ht.get("population" + k + ".diagnoses.length")).intValue();

                        // use a tree set to avoid 2 of the same
                        TreeSet<String> tmpDiagnoses = new TreeSet<String>();
                        for(int l = 0; l < diagnosesLength; l++) {
                           String tmp = (String)ht.get("population" + k + ".diagnoses" + l);

                           if(tmp != null && !tmp.equals("null") && !tmp.equals("")) {
                              tmpDiagnoses.add(tmp);
                           }
                        }
                        p.population[k].diagnoses = tmpDiagnoses.toArray(new String[tmpDiagnoses.size()]);

                        // fill in Diagnosis and concurrent from the diagnoses array
                        if(p.population[k].diagnoses.length > 1) {
                           p.population[k].Diagnosis = p.population[k].diagnoses[0];

                           if(p.population[k].diagnoses.length == 2) {
                              p.population[k].concurrent = p.population[k].diagnoses[1];
                           }
                        }
                        else if(p.population[k].diagnoses.length == 1) {
                           p.population[k].Diagnosis = p.population[k].diagnoses[0];
                        }
                     }
                     else {
                        // put both diagnosis and concurrent into diagnoses
                        TreeSet<String> diagnoses = new TreeSet<String>();
                        String Diagnosis = (String)ht.get("population" + k + ".Diagnosis");
                        String concurrent = (String)ht.get("population" + k + ".concurrent");

                        if(Diagnosis != null && !Diagnosis.equals("") && !Diagnosis.equals("null")) {
                           diagnoses.add(Diagnosis);
                        }
                        if(concurrent != null && !concurrent.equals("") && !concurrent.equals("null")) {
                           diagnoses.add(concurrent);
                        }

                        // build the diagnoses array
                        p.population[k].diagnoses = diagnoses.toArray(new String[diagnoses.size()]);

                        p.population[k].Diagnosis =
                              this.setStringValue((String)ht.get("population" + k + ".Diagnosis"));
                        String tmpConcurrent = this.setStringValue((String)ht.get("population" + k + ".concurrent"));
                        if(tmpConcurrent != null && !tmpConcurrent.equals("null") && !tmpConcurrent.equals("")) {
                           p.population[k].concurrent = tmpConcurrent;
                        }
                     }

                     p.population[k].Name = this.setStringValue((String) ht.get("population"+k+".Name"));

                     p.population[k].Diagnosis_Desc =
                           this.setStringValue((String)ht.get("population"+k+".Diagnosis_Desc"));

                     // From version 38 ICD codes are parallel arrays that share the code length;
                     // before that one IDC string is read.
                     if(paperVersion > 37){
                        int icdGeneralCodeLength = Integer.valueOf((String)ht.get("population" + k + ".icdGeneralCode.length")).intValue();
                        p.population[k].icdGeneralCode = new String[icdGeneralCodeLength];
                        p.population[k].icdGeneralDescription = new String[icdGeneralCodeLength];

                        for(int x = 0; x < p.population[k].icdGeneralCode.length; x++){
                           p.population[k].icdGeneralCode[x] = this.setStringValue((String)ht.get("population" + k + ".icdGeneralCode"+x));
                           if(ht.containsKey("population" + k + ".icdGeneralDescription"+x)) {
                              p.population[k].icdGeneralDescription[x] =
                                    new String(this.setStringValue((String)ht.get("population" + k + ".icdGeneralDescription" + x)));
                           }
                        }
                     }
                     else{
                        p.population[k].IDC =
                              this.setStringValue((String)ht.get("population"+k+".IDC"));
                     }
                  }

                  p.population[k].Total_Subjects = Integer.valueOf((String) ht.get("population"+k+"Total_Subjects")).intValue();

                  // before version 9, the gender was derived from the male/female counts
                  if(paperVersion < 9){
                     int Num_Male = Integer.valueOf((String)ht.get("population"+k+"Num_Male")).intValue();
                     int Num_Female = Integer.valueOf((String)ht.get("population"+k+"Num_Female")).intValue();

                     if(Num_Male > 0 && Num_Female == 0){
                        p.population[k].Gender = "Male only";
                     }
                     else if(Num_Female > 0 && Num_Male == 0){
                        p.population[k].Gender = "Female only";                                            
                     }
                     else if(Num_Male > 0 && Num_Female > 0){
                        p.population[k].Gender = "Mixed";
                     }
                     else{
                        p.population[k].Gender = "Unknown";
                     }
                  }
                  else{
                     p.population[k].Gender =
                           this.setStringValue((String) ht.get("population"+k+"Gender"));
                  }

                  // Before version 8 the handedness is derived from the right and left counts, in
                  // the same way as the gender.
                  if(paperVersion >= 8){
                     p.population[k].handin_type =
                           this.setStringValue((String) ht.get("population"+k+"handin_type"));
                  }
                  else{
                     int Num_Right = Integer.valueOf((String)ht.get("population"+k+"Num_Right")).intValue();
                     int Num_Left = Integer.valueOf((String)ht.get("population"+k+"Num_Left")).intValue();

                     if(Num_Right > 0 && Num_Left == 0){
                        p.population[k].handin_type = "Right";
                     }
                     else if(Num_Left > 0 && Num_Right == 0){
                        p.population[k].handin_type = "Left";
                     }
                     else if(Num_Left > 0 && Num_Right > 0){
                        p.population[k].handin_type = "Mixed";
                     }
                     else{
                        p.population[k].handin_type = "Unknown";
                     }
                  }

                  p.population[k].Age_From = Integer.valueOf((String) ht.get("population"+k+"Age_From")).intValue(); 

                  p.population[k].Age_To = Integer.valueOf((String) ht.get("population"+k+"Age_To")).intValue();   

                  p.population[k].Mean_Age = Float.valueOf((String) ht.get("population"+k+"Mean_Age")).floatValue();

                  p.population[k].Native_Lang = this.setStringValue((String)ht.get("population"+k+"Native_Lang"));

                  // Exactly 7 age classification flags; a missing key parses as false.
                  if(paperVersion >= 43) {
                     boolean[] ac = new boolean[7];
                     for(int aci = 0 ; aci < ac.length; aci++) {
                        ac[aci] = Boolean.valueOf((String) ht.get("population"+k+"ageClassification" + aci)).booleanValue();
                     }
                     p.population[k].setAgeClassificationHashMap(ac);
                  }


                  String tmp;

                  tmp = (String)ht.get("population" + k + "ageOfOnset");
                  if(tmp != null) {
                     // The stored float is rounded to the nearest whole number, for example "12.5"
                     // becomes 13.
                     p.population[k].ageOfOnset = Math.round(Float.valueOf(tmp));
                  }

                  tmp = (String)ht.get("population" + k + "durationOfIllness");
                  if(tmp != null) {
                     p.population[k].durationOfIllness = this.setStringValue(tmp);
                  }

                  tmp = (String)ht.get("population" + k + "treatmentStatus");
                  if(tmp != null) {
                     p.population[k].treatmentStatus = this.setStringValue(tmp);
                  }

                  tmp = (String)ht.get("population" + k + "medication");
                  if(tmp != null) {
                     p.population[k].medication = this.setStringValue(tmp);
                  }

                  tmp = (String)ht.get("population" + k + "handednessRatio");
                  if(tmp != null) {
                     p.population[k].handednessRatio = this.setStringValue(tmp);
                  }

                  tmp = (String)ht.get("population" + k + "genderRatio");
                  if(tmp != null) {
                     p.population[k].genderRatio = this.setStringValue(tmp);
                  }

                  tmp = (String)ht.get("population" + k + "sexMatchedControls");
                  if(tmp != null) {
                     p.population[k].sexMatchedControls = this.setStringValue(tmp);
                  }

                  tmp = (String)ht.get("population" + k + "ageMatchedControls");
                  if(tmp != null) {
                     p.population[k].ageMatchedControls = this.setStringValue(tmp);
                  }

                  tmp = (String)ht.get("population" + k + "externalAssessments.length");
                  String tmp2 = (String)ht.get("population" + k + ".externalAssessmentsAssessments.length");

                  // A scored length key means the scored format. It is used for version 45 and
                  // later, and for anatomical and resting papers of any version; a functional
                  // paper from versions 41 to 44 with this key gets no assessments.
                  if(tmp2 != null && !tmp2.equals("")) {

                     // assessments with scores are used for version 45 and later,
                     // and for VBM and resting papers
                     if(paperVersion >= 45 || p.paperType == Paper.PAPER_TYPE_ANAT || p.paperType == Paper.PAPER_TYPE_REST) {
                        int externalAssessmentsLength = Integer.valueOf(tmp2).intValue();

                        if(externalAssessmentsLength > 0) {
                           ExternalAssessmentWithScores[] eaws = new ExternalAssessmentWithScores[externalAssessmentsLength];

                           // put the data into the array
                           for(int ii=0; ii<externalAssessmentsLength; ii++) {

                              // create a new instance of each element
                              eaws[ii] = new ExternalAssessmentWithScores();

                              String tmpA = (String)ht.get("population" + k + ".externalAssessmentsAssessments" + ii);
                              String tmpS = (String)ht.get("population" + k + ".externalAssessmentsScores" + ii);

                              // Both setters depend on the assessment; with no assessment the
                              // element keeps its default assessment and score.
                              if(tmpA != null) { eaws[ii].setAssessment(tmpA); }
                              if(tmpA != null) { eaws[ii].setScore(tmpS); }
                           }
                           p.population[k].setExternalAssessmentsScores(eaws);
                        }
                        p.population[k].externalAssessmentsDescription =
                              this.setStringValue((String)ht.get("population" + k + "externalAssessmentsDescription"));
                     }
                  }
                  // data doesn't exist, use some old data.
                  else {

                     // if the paper isn't VBM or resting, then use the
                     // External_variable data
                     if(paperVersion < 41 &&
                           p.paperType != Paper.PAPER_TYPE_ANAT &&
                           p.paperType != Paper.PAPER_TYPE_REST) {

                        p.population[k].setExternalAssessments(allTaskEVs.toArray(new String[allTaskEVs.size()]));

                        // save the external description
                        if(extVarDescription.size() > 0) {
                           Iterator<String> di = extVarDescription.iterator();

                           String description = "";
                           while(di.hasNext()) {
                              description += di.next() + "; ";
                           }

                           // strip off trailing ; and space
                           p.population[k].externalAssessmentsDescription = description.substring(0, description.length()-2);
                        }
                        else {
                           p.population[k].externalAssessmentsDescription = "";
                        }
                     }
                     else {

                        // If there's a number, get the external
                        // assessment data from the old array structure
                        int externalAssessmentsLength = Integer.valueOf(tmp).intValue();

                        if(externalAssessmentsLength > 0){
                           String tmpAssessments[] =
                                 new String[externalAssessmentsLength];

                           for(int ii=0; ii<externalAssessmentsLength; ii++) {
                              tmpAssessments[ii] = new String();
                              tmp = (String)ht.get("population" + k + "externalAssessments" + ii);

                              if(tmp != null) {
                                 tmpAssessments[ii] = this.setStringValue(tmp);
                              }
                           }

                           // put the values into the population array
                           p.population[k].setExternalAssessments(tmpAssessments);

                           String tmpD = (String)ht.get("population" + k + "externalAssessmentsDescription");
                           if(tmpD != null) {
                              p.population[k].externalAssessmentsDescription = tmpD;
                           }
                           else {
                              p.population[k].externalAssessmentsDescription = "";
                           }
                        }
                     }
                  }
               }
            }
         }

         //Experiments (many)
         if(ht.containsKey("experiments.length")){
            int experimentsLength = Integer.valueOf((String)ht.get("experiments.length")).intValue();

            if(experimentsLength > 0){
               p.experiments = new Experiment[experimentsLength];

               for(int o = 0; o < experimentsLength; o++){

                  p.experiments[o] = new Experiment();
                  p.experiments[o].Name =
                        this.setStringValue((String)ht.get("experiments"+o+".Name"));

                  p.experiments[o].singleSubject =
                        Boolean.valueOf((String)ht.get("experiments"+o+".singleSubject")).booleanValue();

                  // activations and lowLevelControl exist from version 20; before that the
                  // defaults are true and false.
                  if(paperVersion >= 20){
                     p.experiments[o].activations =
                           Boolean.valueOf((String)ht.get("experiments"+o+".activations")).booleanValue();
                     p.experiments[o].lowLevelControl =
                           Boolean.valueOf((String)ht.get("experiments"+o+".lowLevelControl")).booleanValue();
                  }
                  else{
                     p.experiments[o].activations = true;
                     p.experiments[o].lowLevelControl = false;
                  }

                  if(ht.containsKey("experiments"+o+".Contexts.length")){
                     int experimentsContextsLength = Integer.valueOf((String)ht.get("experiments"+o+".Contexts.length")).intValue();

                     if(experimentsContextsLength > 0){
                        p.experiments[o].Contexts = new String[experimentsContextsLength];

                        for (int ff = 0; ff < experimentsContextsLength; ff++) {
                           p.experiments[o].Contexts[ff] = new String();
                           p.experiments[o].Contexts[ff] =
                                 this.setStringValue((String)ht.get("experiments" + o + ".Contexts"+ff));
                        }
                     }
                  }

                  if(paperVersion >= 30) {
                     if(ht.containsKey("experiments"+o+".drugEffects.length")) {
                        int drugEffectsLength = Integer.valueOf((String)ht.get("experiments"+o+".drugEffects.length")).intValue();

                        if(drugEffectsLength > 0){
                           ((Experiment)p.experiments[o]).drugEffects = new String[drugEffectsLength];

                           for (int ff = 0; ff < drugEffectsLength; ff++) {
                              ((Experiment)p.experiments[o]).drugEffects[ff] = new String();
                              ((Experiment)p.experiments[o]).drugEffects[ff] =
                                    this.setStringValue((String)ht.get("experiments" + o + ".drugEffects" + ff));
                           }
                        }
                     }

                  // For versions before 30, drugs used to be saved
                  // as experiment.Behavioral_domain[n].effect, with the
                  // "Pharm" prefix to say its a drug - and NOT a behavioral
                  // domain.
                  }
                  else {
                     if(p.paperType == Paper.PAPER_TYPE_FUNC &&
                           ht.containsKey("experiments"+o+".Behavioral_domain.length")){

                        ArrayList<String> pharm = new ArrayList<String>();

                        int experimentsBehavioral_domainLength = Integer.valueOf((String)ht.get("experiments"+o+".Behavioral_domain.length")).intValue();

                        if(experimentsBehavioral_domainLength > 0){
                           String[] tmp = new String[experimentsBehavioral_domainLength];

                           for(int t = 0; t < experimentsBehavioral_domainLength; t++){
                              tmp[t] = this.setStringValue((String)ht.get("experiments"+o+".Behavioral_domain"+t+".effect"));

                              if(tmp[t].startsWith("Pharm")) {
                                 pharm.add(tmp[t]);
                              }
                           }

                           if(pharm.size() > 0) {
                              // write the array directly to the instance
                              ((Experiment)p.experiments[o]).drugEffects = pharm.toArray(new String[pharm.size()]);
                           }
                        }
                     }
                  }

                  if(p.paperType==Paper.PAPER_TYPE_FUNC){
                     if(ht.containsKey("experiments"+o+".experiment_class.length")){
                        int experimentsExperiment_classLength =
                              Integer.valueOf((String)ht.get("experiments"+o+".experiment_class.length")).intValue();

                        if(experimentsExperiment_classLength > 0){
                           p.experiments[o].experiment_class = new String[experimentsExperiment_classLength];

                           for (int gg = 0; gg < experimentsExperiment_classLength; gg++) {
                              p.experiments[o].experiment_class[gg] = new String();
                              p.experiments[o].experiment_class[gg] = 
                                    this.setStringValue((String)ht.get("experiments" + o + ".experiment_class"+gg));
                           }
                        }
                     }
                  }

                  if(ht.containsKey("experiments"+o+".population_groups_used.length")){
                     int popUsed = Integer.valueOf((String)ht.get("experiments"+o+".population_groups_used.length")).intValue();

                     if(popUsed > 0){
                        p.experiments[o].population_groups_used = new String[popUsed];

                        for (int pu = 0; pu < popUsed; pu++) {
                           p.experiments[o].population_groups_used[pu] = new String();
                           p.experiments[o].population_groups_used[pu] = 
                                 this.setStringValue((String)ht.get("experiments" + o + ".population_groups_used"+pu));
                        }
                     }
                  }

                  // before version 41, non-VBM papers take the external
                  // assessments from the task external variables
                  if(paperVersion < 41){
                     if(!p.vbm){
                        if(allTaskEVs.size() > 0) {
                           // populate the external variables used.
                           if(allTaskEVs.size() > 1 && allTaskEVs.contains("None")) {
                              allTaskEVs.remove("None");
                           }

                           p.experiments[o].externalAssessmentsUsed =
                                 allTaskEVs.toArray(new String[allTaskEVs.size()]);
                        }
                        else {
                           p.experiments[o].externalAssessmentsUsed = new String[1];
                           p.experiments[o].externalAssessmentsUsed[0] = "None";
                        }
                     }
                     else{
                        if(ht.containsKey("experiments"+o+".externalAssessments.length")) {
                           int externalAssessmentsLength =
                                 Integer.valueOf((String)ht.get("experiments"+o+".externalAssessments.length")).intValue();

                           if(externalAssessmentsLength > 0){
                              p.experiments[o].externalAssessmentsUsed = new String[externalAssessmentsLength];

                              for (int ff = 0; ff < externalAssessmentsLength; ff++) {
                                 p.experiments[o].externalAssessmentsUsed[ff] = new String();
                                 p.experiments[o].externalAssessmentsUsed[ff] =
                                       this.setStringValue((String)ht.get("experiments" + o + ".externalAssessments"+ff));
                              }
                           }
                        }
                     }
                  }
                  else {
                     if(ht.containsKey("experiments"+o+".externalAssessmentsUsed.length")) {
                        int externalAssessmentsUsedLength = 
                              Integer.valueOf((String)ht.get("experiments"+o+".externalAssessmentsUsed.length")).intValue();

                        if(externalAssessmentsUsedLength > 0){
                           p.experiments[o].externalAssessmentsUsed = new String[externalAssessmentsUsedLength];

                           for (int ff = 0; ff < externalAssessmentsUsedLength; ff++) {
                              p.experiments[o].externalAssessmentsUsed[ff] = new String();
                              p.experiments[o].externalAssessmentsUsed[ff] =
                                    this.setStringValue((String)ht.get("experiments" + o + ".externalAssessmentsUsed"+ff));
                           }
                        }
                     }
                  }

                  if(ht.containsKey("experiments"+o+".Sessions.length")){

                     int experimentsSessionsLength = Integer.valueOf((String)ht.get("experiments"+o+".Sessions.length")).intValue();

                     if(experimentsSessionsLength > 0){

                        p.experiments[o].Sessions = new String[experimentsSessionsLength];

                        for(int cc = 0; cc < experimentsSessionsLength; cc++){
                           p.experiments[o].Sessions[cc] = new String();
                           p.experiments[o].Sessions[cc] = 
                                 this.setStringValue((String)ht.get("experiments"+o+".Sessions"+cc));
                        }
                     }
                  }

                  //Condition_Blanks
                  if(p.paperType==Paper.PAPER_TYPE_FUNC){
                     if(ht.containsKey("experiments"+o+".conditions.length")){
                        int experimentsConditionsLength = 
                              Integer.valueOf((String)ht.get("experiments"+o+".conditions.length")).intValue();

                        if(experimentsConditionsLength > 0){
                           p.experiments[o].conditions = new String[experimentsConditionsLength];

                           for (int dd = 0; dd < experimentsConditionsLength; dd++) {
                              p.experiments[o].conditions[dd] = new String();
                              p.experiments[o].conditions[dd] =
                                    this.setStringValue((String)ht.get("experiments" + o + ".conditions"+dd));
                           }
                        }
                     }
                  }

                  //Contrast
                  if(p.paperType==Paper.PAPER_TYPE_FUNC){
                     p.experiments[o].contrast = new Contrast();

                     // before version 16, only the contrast description was stored
                     if(paperVersion >= 16){
                        p.experiments[o].contrast.stimulusModality = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.stimulusModality")).booleanValue());
                        p.experiments[o].contrast.stimulusType = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.stimulusType")).booleanValue());
                        p.experiments[o].contrast.stimulusRate = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.stimulusRate")).booleanValue());
                        p.experiments[o].contrast.responseModality = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.responseModality")).booleanValue());
                        p.experiments[o].contrast.responseType = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.responseType")).booleanValue());
                        p.experiments[o].contrast.responseRate = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.responseRate")).booleanValue());
                        p.experiments[o].contrast.instruction = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.instruction")).booleanValue());
                        p.experiments[o].contrast.group = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.group")).booleanValue());
                        p.experiments[o].contrast.session = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.session")).booleanValue());
                        p.experiments[o].contrast.externalVariable = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.externalVariable")).booleanValue());
                        p.experiments[o].contrast.experienceDependentChange = (Boolean.valueOf((String)ht.get("experiments"+o+".contrast.experienceDependentChange")).booleanValue());

                        p.experiments[o].contrast.description = this.setStringValue((String)ht.get("experiments"+o+".contrast.description"));
                     }
                     else{
                        p.experiments[o].contrast.description = this.setStringValue((String)ht.get("experiments"+o+".contrast.Desciption"));
                     }
                  }

                  // VBM analysis of the experiment (anatomical and resting papers)
                  if(p.paperType==Paper.PAPER_TYPE_ANAT || p.paperType==Paper.PAPER_TYPE_REST){

                     p.experiments[o].vbm = new ExperimentVBMAnalysis();

                     p.experiments[o].vbm.setContrastGrayMatter(
                           Boolean.valueOf((String)ht.get("experiments"+o+".contrastGrayMatter")));

                     p.experiments[o].vbm.setContrastWhiteMatter(
                           Boolean.valueOf((String)ht.get("experiments"+o+".contrastWhiteMatter")));

                     p.experiments[o].vbm.setContrastCsi(
                           Boolean.valueOf((String)ht.get("experiments"+o+".contrastCsi")));

                     p.experiments[o].vbm.setContrastUnknown(
                           Boolean.valueOf((String)ht.get("experiments"+o+".contrastUnknown")));

                     // the presence of externalAssessments.length in hash hints
                     // that the old style of saving external assessments/scores
                     // was used.
                     String tmp = (String)ht.get("experiments"+o + ".externalAssessments.length");

                     if(tmp != null) {
                        int externalAssessmentsLength = Integer.valueOf(tmp).intValue();

                        if(externalAssessmentsLength > 0){

                           p.experiments[o].vbm.externalAssessment = new String[externalAssessmentsLength];

                           for (int ee = 0; ee < externalAssessmentsLength; ee++) {
                              p.experiments[o].vbm.externalAssessment[ee] = new String();
                              p.experiments[o].vbm.externalAssessment[ee] =
                                    this.setStringValue((String)ht.get("experiments" + o + ".externalAssessments"+ee));
                           }
                        }
                     }

                     tmp = (String)ht.get("experiments"+o + ".externalDescription");
                     if(tmp != null) {
                        p.experiments[o].vbm.setExternalDescription(this.setStringValue(tmp));
                     }

                     tmp = (String)ht.get("experiments"+o+".threshold");
                     if(tmp != null) {
                        p.experiments[o].vbm.setThreshold(this.setStringValue(tmp));
                     }

                     // The extent is read only for versions after 45.
                     if(paperVersion > 45) {
                        tmp = (String)ht.get("experiments"+o+".extent");
                        if(tmp != null) {
                           p.experiments[o].vbm.setExtent(this.setStringValue(tmp));
                        }
                     }

                     tmp = (String)ht.get("experiments"+o+".thresholding");
                     if(tmp != null) {
                        p.experiments[o].vbm.setThresholding(this.setStringValue(tmp));
                     }

                     tmp = (String)ht.get("experiments"+o+".correctedForMultipleComparisons");
                     if(tmp != null) {
                        p.experiments[o].vbm.setCorrectedForMultipleComparisons(
                              this.setStringValue(tmp));
                     }

                     tmp = (String)ht.get("experiments"+o+".optimized");
                     if(tmp != null) {
                        p.experiments[o].vbm.setOptimized(tmp);
                     }

                     tmp = (String)ht.get("experiments"+o+".observedChanges");
                     if(tmp != null) {
                        p.experiments[o].vbm.setObservedChanges(this.setStringValue(tmp));
                     }

                     tmp = (String)ht.get("experiments"+o+".roiBasedAnalysis");
                     if(tmp != null) {
                        // An unanswered question is read as No
                        if(tmp.equals("null")) {
                           tmp = "No";
                        }

                        p.experiments[o].vbm.setRoiBasedAnalysis(this.setStringValue(tmp));
                     }

                     tmp = (String)ht.get("experiments"+o+".coordinates");
                     if(tmp != null) {
                        p.experiments[o].vbm.setCoordinates(this.setStringValue(tmp));
                     }
                  }

                  if(p.paperType==Paper.PAPER_TYPE_FUNC &&
                        ht.containsKey("experiments"+o+".Behavioral_domain.length")){

                     int experimentsBehavioral_domainLength = Integer.valueOf((String)ht.get("experiments"+o+".Behavioral_domain.length")).intValue();

                     if(experimentsBehavioral_domainLength > 0){
                        p.experiments[o].Behavioral_domain = new Effect[experimentsBehavioral_domainLength];

                        for(int t = 0; t < experimentsBehavioral_domainLength; t++){
                           p.experiments[o].Behavioral_domain[t] = new Effect();
                           p.experiments[o].Behavioral_domain[t].effect =
                                 this.setStringValue((String)ht.get("experiments"+o+".Behavioral_domain"+t+".effect"));
                        }
                     }
                  }


                  // Versions 26 to 39 stored one modality per experiment; a missing modality
                  // becomes "MRI" and missing comments become " ", which trims to "". Outside that
                  // range the experiment copies va.imagingModality when it exists.
                  if(paperVersion>=26 && paperVersion<=39){
                     p.experiments[o].functional_modalities = new FunctionalModality[1];
                     p.experiments[o].functional_modalities[0] = new FunctionalModality();
                     String tmp = (String)ht.get("experiments"+o+".imagingModality");

                     // default when the field is missing from the hashtable
                     if(tmp == null) {
                        tmp = "MRI";
                     }

                     p.experiments[o].functional_modalities[0].Modality = this.setStringValue(tmp);

                     tmp = (String)ht.get("experiments"+o+".comments");
                     if(tmp == null) {
                        tmp = " ";
                     }
                     p.experiments[o].functional_modalities[0].Comments = this.setStringValue(tmp);

                  }
                  else{
                     String tmp = (String)ht.get("va.imagingModality");
                     if(tmp != null){
                        // copy va.imagingModality to the experiment's functional modality
                        p.experiments[o].functional_modalities = new FunctionalModality[1];
                        p.experiments[o].functional_modalities[0] = new FunctionalModality();
                        p.experiments[o].functional_modalities[0].Modality = tmp;

                        String tmpD = (String)ht.get("va.vbmDescription");

                        if(tmpD != null) {
                           p.experiments[o].functional_modalities[0].Comments = tmpD;
                        }
                     }
                  }

                  // For versions up to 39 an explicit functional_modalities list, when present and
                  // not empty, replaces the single modality set just above.
                  if(paperVersion <= 39){
                     if(ht.containsKey("experiments"+o+".functional_modalities.length")){
                        int experimentsFunctional_modalitiesLength =
                              Integer.valueOf((String)ht.get("experiments"+o+".functional_modalities.length")).intValue();

                        if(experimentsFunctional_modalitiesLength > 0){
                           p.experiments[o].functional_modalities = new FunctionalModality[experimentsFunctional_modalitiesLength];

                           for(int v = 0; v < experimentsFunctional_modalitiesLength; v++){
                              p.experiments[o].functional_modalities[v] = new FunctionalModality();
                              p.experiments[o].functional_modalities[v].Modality =
                                    this.setStringValue((String)ht.get("experiments"+o+".functional_modalities"+v+".Modality"));
                              p.experiments[o].functional_modalities[v].Comments =
                                    this.setStringValue((String)ht.get("experiments"+o+".functional_modalities"+v+".Comments"));
                           }
                        }
                     }
                  }

                  //locations
                  if(ht.containsKey("experiments"+o+".locations.length")){
                     int experimentsLocationsLength =
                           Integer.valueOf((String)ht.get("experiments"+o+".locations.length")).intValue();

                     if(experimentsLocationsLength > 0){
                        p.experiments[o].locations = new Locations[experimentsLocationsLength];
                        for(int w = 0; w < p.experiments[o].locations.length; w++){

                           p.experiments[o].locations[w] = new Locations();
                           p.experiments[o].locations[w].Location_ID =
                                 Integer.valueOf((String)ht.get("experiments"+o+".locations"+w+".Location_ID")).intValue();

                           p.experiments[o].locations[w].Coordinates[0] =
                                 Float.valueOf((String)ht.get("experiments"+o+".locations"+w+".Coordinates[0]")).floatValue();

                           p.experiments[o].locations[w].Coordinates[1] =
                                 Float.valueOf((String)ht.get("experiments"+o+".locations"+w+".Coordinates[1]")).floatValue();

                           p.experiments[o].locations[w].Coordinates[2] =
                                 Float.valueOf((String)ht.get("experiments"+o+".locations"+w+".Coordinates[2]")).floatValue();

                           if(paperVersion>= 2){
                              p.experiments[o].locations[w].Publ_SPI_Val =
                                    this.setStringValue((String)ht.get("experiments"+o+".locations"+w+".Publ_SPI_Val"));
                              p.experiments[o].locations[w].SPI_Unit =
                                    this.setStringValue((String)ht.get("experiments"+o+".locations"+w+".SPI_Unit"));
                              p.experiments[o].locations[w].Extend =
                                    this.setStringValue((String)ht.get("experiments"+o+".locations"+w+".Extend"));
                           }
                        }
                     }
                  }
               }
            }
         }

      } catch(Exception e) { e.printStackTrace(); }

      return p;
   }

   /**
    * Returns null on a null path, a missing or unreadable file, or any read error. Only Hashtable
    * and String classes may be resolved while reading, so a file holding any other class fails
    * with InvalidClassException and comes back as null.
    */
   public static Hashtable<String, Object> readHashtableFromFile(String path){
      boolean verbose = true;
      String cwd = System.getProperty("user.dir");
      if(verbose) {
         System.err.println(cwd);
      }
      
      if(path == null){
         if(verbose){ System.err.println("Can not read a null file!"); }
         return null;
      }

      File f = new File(path);
      String name = f.getName();
   
      if(f.exists() && f.canRead()){
         try{
            Hashtable<String, Object> castedHash;
            ObjectInputStream objIn =
                  new ObjectInputStream(new FileInputStream(f)) {
                     @Override
                     protected Class<?> resolveClass(ObjectStreamClass desc)
                           throws IOException, ClassNotFoundException {
                        // paper files hold a Hashtable of String keys and values
                        String cn = desc.getName();
                        if(!cn.equals(Hashtable.class.getName()) &&
                              !cn.equals(String.class.getName())) {
                           throw new InvalidClassException(cn, "Unexpected class in paper file");
                        }
                        return super.resolveClass(desc);
                     }
                  };
            Object obj = objIn.readObject();
            objIn.close();

            // The instanceof test admits any Hashtable; keys and values are not checked here
            // beyond the classes allowed in resolveClass.
            if(obj instanceof Hashtable){
               castedHash = (Hashtable) obj;
            }
            else{
               String type = obj.getClass().toString();
               System.out.println("File: " + name +
                       " is not a Scribe Paper file.");
               System.err.println("Class type is " + type);
               return null;
            }

            return castedHash;
         }
         catch(Exception e){
            return null;
         }
      }
      else{
         if(!f.exists()){
            System.err.println("File " + path + " does not exist.");
         }      
         if(verbose){ System.err.println("Can not read file: " + path); }
         return null;
      }
   }


   /**
    * Reads with search list version 0.
    */
   public static Paper readPaperFromFile(String path){
      return readPaperFromFile(path, 0);
   }

   /**
    * Returns null when the file cannot be read. The path sets the shared file name so papers older
    * than version 44 get their type from the extension.
    */
   public static Paper readPaperFromFile(String path, int searchlistVersion) {
      Hashtable<String, Object> table = readHashtableFromFile(path);
      if (table == null)
         return null;

      PaperToHashtable hashIO = new PaperToHashtable(searchlistVersion);
      hashIO.setHashtable(table);
      hashIO.setFName(path);
      Paper paper = hashIO.getPaperFromHashtable();

      boolean verbose = false;
      if (verbose) {
         String editDate = paper.Last_edited_date;
         int version = paper.searchListVersion;
         int hash = paper.hashtableVersion;
         String name = new File(path).getName();
         System.err.println(name + "\t" + editDate + "\t" + version + "\t" + hash);
      }
      return paper;
   }
   
   /**
    * The first argument picks the action by its ending: help, convert or dump. The last argument
    * may end in toVbm, toEnt or toRst; without one of these, toRst is used.
    */
   public static void main(String[] args)
   {
      boolean convertToVbm = false;
      boolean convertToEnt = false;
      boolean convertToRst = false;
      
      String[] files=null;

      String arg1 = "";
      String usage = "usage: PaperToHashtable -help | -convert <pathnames> | -dump <pathnames>"+
            "\n\t-help: prints out usage statment."+
            "\n\t-convert <pathnames>: converts a .vbm, .ent or .rst.vbm file to .rst."+
            "\n   -toVbm: needs to be convert to vbm"+
            "\n   -toEnt: needs to be convert to vbm"+
            "\n\t-dump <pathnames>: will dump the hashtable to standard output.";
   
      if(args.length > 0)
      {
         arg1 = args[0];
         if (!arg1.endsWith("convert") && !arg1.endsWith("dump") && !arg1.endsWith("help"))
         {
            System.err.println("Argument"+args[0]+" should be with -help or -convert or -dump.");
            System.exit(1);
         }
      }
      else
      {
         System.err.println(usage);
         System.exit(1);
      }
      if(args[args.length-1].endsWith("toVbm")){ 
         convertToVbm = true;
         convertToEnt = false;
         convertToRst = false;
      }
      else if(args[args.length-1].endsWith("toEnt")){ 
         convertToEnt = true;
         convertToVbm = false;
         convertToRst = false;
      }
      else if(args[args.length-1].endsWith("toRst")){ 
         convertToEnt = false;
         convertToVbm = false;
         convertToRst = true;
      }
      else {
         convertToEnt = false;
         convertToVbm = false;
         convertToRst = false;
      }

      if(args.length > 1)
      {
         if(!convertToVbm && !convertToEnt && !convertToRst) {

            files = new String[args.length-1];
            for(int i=0;i<args.length; i++)
            {
               if(i>0)
               {
                  System.err.println(args[i]);
                  files[i-1]=args[i];
               }
            }
         } else {
            // The last argument is a convert flag, so the files are the arguments between the
            // first and the last.
            files = new String[args.length-2];
            for(int i=0;i<args.length-1; i++)
            {
               if(i>0)
               {
                  System.err.println(args[i]);
                  files[i-1]=args[i];
               }
            }
         }
      }
      else
      {
         System.err.println(usage);
         System.exit(1);
      }
      if(arg1.endsWith("help"))
      {
         System.err.println(usage);
      }
      else
      {
         if(files != null)
         {
            for(int i=0;i<files.length;i++) {
               System.out.println(files[i]);
               PaperToHashtable pth = new PaperToHashtable(files[i]);

               // Tested before ".vbm" because "x.rst.vbm" also ends with ".vbm".
               if(arg1.endsWith("convert") && files[i].endsWith("rst.vbm")) {
                  System.err.println("Converting to .rst file....");
                  pth.fixRstVbm();
               } else if(arg1.endsWith("convert") && files[i].endsWith(".rst")) {
                  if(convertToVbm){
                     pth.convertRstToVbm();
                     System.err.println("Converting to .vbm file....");
                  }
                  else if(convertToEnt){
                     System.err.println("Converting to .ent file....");
                     pth.convertRstToEnt();
                  }
               } else if(arg1.endsWith("convert") && files[i].endsWith(".ent")) {
                  if(convertToVbm){
                     System.err.println("Converting to .vbm file....");
                     pth.convertEntToVbm();
                  } else {
                     System.err.println("Converting to .rst file....");
                     pth.convertEntToRst();
                  }
               } else if(arg1.endsWith("convert") && files[i].endsWith(".vbm")) {
                  if(convertToEnt){
                     pth.convertVbmToEnt();
                  } else {
                     pth.convertVbmToRst();
                  }
               } else if(arg1.endsWith("dump")) {
                  pth.dumpHashtable();
               } else if(arg1.endsWith("help")) {
                  System.err.println(usage);
               }
            }
         }
         else
         {
            System.err.println("Missing file list.");
            System.err.println(usage);
         }
      }
   }
}
