package org.vallavik.local;

import java.util.Vector;

import org.vallavik.paperio.SearchElement;
import org.vallavik.paperio.obj.RoiInfo;

public class CreateSearchElementQuery {

  // Section codes returned by whatSection; a NOT section is its positive code plus one.
  public static final int SEARCH_TYPE_CITATION=1;
  public static final int SEARCH_TYPE_NOT_CITATION=2;
  public static final int SEARCH_TYPE_SUBJECT=3;
  public static final int SEARCH_TYPE_NOT_SUBJECT=4;
  public static final int SEARCH_TYPE_CONDITION=5;
  public static final int SEARCH_TYPE_NOT_CONDITION=6;
  public static final int SEARCH_TYPE_EXPERIMENT=7;
  public static final int SEARCH_TYPE_NOT_EXPERIMENT=8;
  public static final int SEARCH_TYPE_LOCATION=9;
  public static final int SEARCH_TYPE_NOT_LOCATION=10;

  /**
   * The SearchStatement object.
   */
  public SearchStatement searchObj;

  /**
   * Vector to contain the different search elements
   */
  public Vector searchElements;

  /**
   * The generated sql as a String.
   */
  public String sql;
  
  boolean refEmpty=true;
  boolean condEmpty=true;
  boolean subEmpty=true;
  boolean roiEmpty=true;
  boolean expEmpty=true;
  boolean locEmpty=true;
  boolean debug=false;

  public CreateSearchElementQuery(Vector se) {
    searchElements=se;
  }

  CreateSearchElementQuery(SearchStatement ss) {
    searchElements=new Vector();
    searchObj=ss;
    
    if (searchObj.reference!=null && searchObj.reference.is_all_empty()==false)
        refEmpty=false;
    if(searchObj.conditions!=null && searchObj.conditions.is_all_empty()==false)
      condEmpty=false;
    if(searchObj.population!=null && searchObj.population.is_all_empty()==false)
        subEmpty=false;
    if(searchObj.experiment!=null && searchObj.experiment.isEmpty()==false)
        expEmpty=false;
    if(searchObj.rois!=null && searchObj.rois.is_all_empty()==false)
        roiEmpty=false;
    
    sql=buildSqlString();
  }

  public void setSearchElements(Vector se) {
    searchElements=se;
  }

  private String buildSqlString() {
    String s="";

    if(refEmpty==false)
      parseReferenceSql(searchObj.reference);
    if(condEmpty==false)
      parseConditionSql(searchObj.conditions);
    if(subEmpty==false)
      parseSubjectSql(searchObj.population);
    if(expEmpty==false)
      parseExperimentSql(searchObj.experiment);
    if(roiEmpty==false)
      parseRoiSql(searchObj.rois);    

    if(debug){
      if(searchElements!=null){
        for(int i=0;i<searchElements.size();i++){
          System.err.println(((SearchElement)searchElements.elementAt(i)).toString());
        }
      }else{
        System.err.println("searchElements is null!");
      }
    }
    
    if (searchElements.size()>0){
      dumpSearchElementLogic();
      s=createSql3();
    }

    return s;
  }
  
  String getSql(){
	  return sql;
  }

  private String createVarChar2(String s) {
    String sql="'";
    if(s==null)
      sql=null;
    else {
      sql+=fixSingleQuotes(s);
      sql+="'";
    }
    return sql;
  }

  private String createDate(String m,String y) {
    return "TO_DATE('01-"+fixSingleQuotes(m.toUpperCase())+"-"+fixSingleQuotes(y)+"','DD-MON-YYYY')";
  }

  public String fixSingleQuotes(String body) {
    StringBuffer buf=new StringBuffer();
    if(body!=null) {
      char[] c=new char[body.length()];
      c=body.toCharArray();
      for(int i=0;i<body.length();i++) {
        if(c[i]=='\'')
          buf.append('\'');
        buf.append(c[i]);
      }
    }
    return buf.toString();
  }

  private boolean containsNot(Vector v) {
    boolean isNot=false;
    for(int i=0;i<v.size();i++)
      if(((String)v.get(i)).equals("AND NOT") || ((String)v.get(i)).equals("OR NOT") || ((String)v.get(i)).equals("NOT"))
        isNot=true;
    return isNot;
  }

  private Vector buildContrast(ExperimentStatement e) {
    Vector v=new Vector();
    if(e.stim_modality)
      v.add("STIMULUS_MODALITY");
    if(e.stim_type)
      v.add("STIMULUS_TYPE");
    if(e.resp_modality)
      v.add("RESPONSE_MODALITY");
    if(e.resp_type)
      v.add("RESPONSE_TYPE");
    if(e.group)
      v.add("AS_GROUP");
    if(e.session)
      v.add("AS_SESSION");
    if(e.extrinsic)
      v.add("EXTERNAL_VARIABLE");
    if(e.experience)
      v.add("EXPERIENCE_DEP_CHANGE");
    return v;
  }

  private void createSearchElement(boolean isNot,String logic,String criteria,String fieldName,String op,String tbl,String p,boolean dontIncrement) {
    SearchElement se=new SearchElement();
    se.setIsNot(isNot);
    se.setLogic(logic);
    se.setCriteria(criteria);
    se.setField(fieldName);
    se.setOperatr(op);
    se.setTable(tbl);
    se.setPrefix(p);
    se.setDontIncrement(dontIncrement);
    searchElements.add(se);
  }

  private void createSearchElements(Vector v,String fieldName,String op,String tbl,String p,boolean dontIncrement) {
    String o;
    boolean gotLogic=false;
    boolean gotCriteria=false;

    SearchElement se=new SearchElement();

    for(int i=0;i<v.size();i++) {
      o=(String)v.elementAt(i);
      if(o.equals("NOT")) {
        se=new SearchElement();
        se.setIsFirstInGroup(true);
        se.setIsNot(true);
        gotLogic=true;
      }else if(se!=null && (o.equals("AND") || o.equals("OR") || o.equals("AND NOT") || o.equals("OR NOT"))) {
        se=new SearchElement();
        se.setIsFirstInGroup(false);
        if(o.indexOf("NOT")==-1) {
          se.setLogic(o);
          se.setIsNot(false);
        }else {
          se.setLogic(o.substring(0,o.indexOf("NOT")).trim());
          se.setIsNot(true);
        }
        gotLogic=true;
      }else {
        se.setOperatr(op);
        se.setField(fieldName);
        se.setCriteria(o);
        se.setTable(tbl);
        se.setPrefix(p);
        se.setDontIncrement(dontIncrement);
        gotCriteria=true;
        if(i==0)
          se.setIsFirstInGroup(true);
      }
      if(i==0 && gotCriteria) {
        searchElements.add(se);
        gotLogic=false;
        gotCriteria=false;
      }
      if(gotLogic && gotCriteria) {
        searchElements.add(se);
        gotLogic=false;
        gotCriteria=false;
      }
    }
  }

  private void createConditionSearchElements(Vector v,String fieldName1,String fieldName2,String op,String tbl,String p,boolean dontIncrement) {
    Object o;
    String oStr;
    boolean gotLogic=false;
    boolean gotCriteria=false;

    SearchElement se1=new SearchElement();
    SearchElement se2=new SearchElement();

    for(int i=0;i<v.size();i++){
      o=v.elementAt(i);
      if(o instanceof java.lang.String){
        oStr=(String)o;
      if(oStr.equals("NOT")) {
        se1=new SearchElement();
        se1.setIsFirstInGroup(true);
        se1.setIsNot(true);

        se2=new SearchElement();
        se2.setIsFirstInGroup(false);
        se2.setIsNot(true);
        se2.setLogic("AND");

        gotLogic=true;
      }else if(se1!=null && se2!=null && (oStr.equals("AND") || oStr.equals("OR") || oStr.equals("AND NOT") || oStr.equals("OR NOT"))) {
        se1=new SearchElement();
        se1.setIsFirstInGroup(false);
        se2=new SearchElement();
        se2.setIsFirstInGroup(false);
        if(oStr.indexOf("NOT")==-1) {
          se1.setLogic(oStr);
          se1.setIsNot(false);

          se2.setLogic("AND");
          se2.setIsNot(false);
        }else {
          se1.setLogic(oStr.substring(0,oStr.indexOf("NOT")).trim());
          se1.setIsNot(true);

          se2.setLogic("AND");
          se2.setIsNot(true);
        }
        gotLogic=true;
      }
      }else if(o instanceof Stimulus){
        Stimulus stm=(Stimulus)o;
        se1.setField(fieldName1);
        if(stm.Stimulus_modality.equals("All")) {
          se1.setCriteria("");
          se1.setOperatr("like");
        }else {
          se1.setCriteria(stm.Stimulus_modality);
          se1.setOperatr(op);
        }
        se1.setTable(tbl);
        se1.setPrefix(p);
        se1.setDontIncrement(dontIncrement);

        se2.setField(fieldName2);
        if(stm.Stimulus_type.equals("All")) {
          se2.setOperatr("like");
          se2.setCriteria("");
        }else {
          se2.setOperatr(op);
          se2.setCriteria(stm.Stimulus_type);
        }
        se2.setTable(tbl);
        se2.setPrefix(p);
        se2.setDontIncrement(dontIncrement);

        gotCriteria=true;

        if(i==0) {
          se1.setIsFirstInGroup(true);
          se2.setIsFirstInGroup(false);
        }
      }else{
        Effect rsp=(Effect)o;
        se1.setField(fieldName1);
        if(rsp.effect.equals("All")) {
          se1.setOperatr("like");
          se1.setCriteria("");
        }else {
          se1.setOperatr(op);
          se1.setCriteria(rsp.effect);
        }
        se1.setTable(tbl);
        se1.setPrefix(p);
        se1.setDontIncrement(dontIncrement);

        se2.setField(fieldName2);
        if(rsp.Responce_type.equals("All")) {
          se2.setOperatr("like");
          se2.setCriteria("");
        }else {
          se2.setCriteria(rsp.Responce_type);
          se2.setOperatr(op);
        }
        se2.setTable(tbl);
        se2.setPrefix(p);
        se2.setDontIncrement(dontIncrement);

        gotCriteria=true;

        if(i==0) {
          se1.setIsFirstInGroup(true);
          se2.setIsFirstInGroup(false);
        }
      }
      if(i==0 && gotCriteria) {
        searchElements.add(se1);
        searchElements.add(se2);
        gotLogic=false;
        gotCriteria=false;
      }
      if(gotLogic && gotCriteria) {
        searchElements.add(se1);
        searchElements.add(se2);
        gotLogic=false;
        gotCriteria=false;
      }
    }
  }

  private void parseReferenceSql(ReferenceStatement r) {
    SearchElement se=new SearchElement();

    if(r.is_auth_empty()==false)
      createSearchElements(r.Authors,"NAME","=","TABLE(e.CITATION_INFO.AUTHOR_COLUMN)","a",false);
    if(r.is_journ_empty()==false)
      createSearchElements(r.Journals,"e.CITATION_INFO.JOURNAL","=",null,null,false);
    if(r.is_keyw_empty()==false)
      createSearchElements(r.Keywords,"WORD","=","TABLE(e.CITATION_INFO.KEYWORD_COLUMN)","k",false);
    if(r.is_labs_empty()==false)
      createSearchElements(r.Labs,"e.CITATION_INFO.INSTITUTION","=",null,null,false);
    if(r.is_bmapid_empty()==false)
      createSearchElements(r.BmapID,"e.CITATION_INFO.ID","=",null,null,false);
    if(r.is_medline_empty()==false)
      createSearchElements(r.Medline,"e.CITATION_INFO.MEDLINE","=",null,null,false);

    if(r.Date!=null && r.Date.beg_month!=null){
      String startDate=createDate(r.Date.beg_month,r.Date.beg_year);
      String endDate=createDate(r.Date.end_month,r.Date.end_year);
      createSearchElement(false,null,startDate,"e.CITATION_INFO.PUBLISHING_DATE",">=",null,null,true);
      createSearchElement(false,"AND",endDate,"e.CITATION_INFO.PUBLISHING_DATE","<=",null,null,true);
    }
  }

  private void parseSubjectSql(PopulationStatement p) {
    String tblName="TABLE(e.SUBJECT_COLUMN)";
    String prefix="sub";

    if(p.is_diagn_empty()==false)
      createSearchElements(p.Diagnosis,"DIAGNOSIS","=",tblName,prefix,false);
    if(p.is_Gender_empty()==false)
      createSearchElements(p.Gender,"GENDER","=",tblName,prefix,false);
    if(p.is_hand_empty()==false)
      createSearchElements(p.Handidness,"HANDEDNESS","=",tblName,prefix,false);
    if(p.is_lang_empty()==false)
      createSearchElements(p.Language,"NATIVE_LANGUAGE","=",tblName,prefix,false);
    if(p.is_ICD_empty()==false)
      createSearchElements(p.ICD,"ICD_CODE","like",tblName,prefix,false);

    if(p.is_age_empty()==false){
      String startAge=Integer.toString(p.Age.min);
      String endAge=Integer.toString(p.Age.max);
      createSearchElement(false,null,startAge,"MIN_AGE",">=","table(e.SUBJECT_COLUMN)","age",true);
      createSearchElement(false,"AND",endAge,"MAX_AGE","<=","table(e.SUBJECT_COLUMN)","age",true);
    }

    if(p.is_size_empty()==false){
      String startTot=Integer.toString(p.Size.min);
      String endTot=Integer.toString(p.Size.max);
      createSearchElement(false,null,startTot,"TOTAL",">=","table(e.SUBJECT_COLUMN)","size",true);
      createSearchElement(false,"AND",endTot,"TOTAL","<=","table(e.SUBJECT_COLUMN)","size",true);
    }
  }

  private void parseExperimentSql(ExperimentStatement e) {
    String s="";

    if(e.isContextEmpty()==false){
      createSearchElements(e.Context,"NAME","=","TABLE(e.CONTEXT_COLUMN)","ctx",false);
    }
    if(e.isContrastEmpty()==false){
      Vector contrasts=buildContrast(e);
      for(int i=0;i<contrasts.size();i++){
        String tmpS=(String)contrasts.get(i);
        if(i==0)
          createSearchElement(false,null,"Y","e.CONTRASTS."+tmpS,"=",null,null,false);
        else
          createSearchElement(false,"AND","Y","e.CONTRASTS."+tmpS,"=",null,null,false);
      }
    }
    if(e.isParadigmEmpty()==false)
      createSearchElements(e.Class,"NAME","=","TABLE(e.PARADIGM_CLASS_COLUMN)","pc",false);
    if(e.isBehaviorEmpty()==false)
      createSearchElements(e.Domain,"NAME","like","TABLE(e.BEHAVIORAL_DOMAIN_COLUMN)","bd",false);
    if(e.isModalityEmpty()==false)
      createSearchElements(e.Imaging,"e.IMAGING.MODALITY","=",null,null,false);

    if(e.includeActivation){
      String c="";
      if(e.activation)
        c="Y";
      else
        c="N";
      createSearchElement(false,null,c,"e.ACTIVATIONS","=",null,null,false);
    }

    if(e.includeControl){
      String c="";
      if(e.lowLevelControl)
        c="Y";
      else
        c="N";
      createSearchElement(false,null,c,"e.LOW_LEVEL_CONTROL","=",null,null,false);
    }
  }

  private void parseRoiSql(RegionStatement roi) {
    //create searchElements for roiStorage
    Vector v=roi.getRoiStorage();
    String l="";
    for(int i=0;i<v.size();i++){
      Object tmpS=v.get(i);
      if(tmpS instanceof org.vallavik.paperio.obj.RoiInfo){
        RoiInfo r=(RoiInfo)tmpS;
        if(i==0){
          createSearchElement(false,null,Integer.toString(r.x1),"X_TRANSLATED",">=","TABLE(e.LOCATION_COLUMN)","l",true);
          createSearchElement(false,"AND",Integer.toString(r.x2),"X_TRANSLATED","<=","TABLE(e.LOCATION_COLUMN)","l",true);
          createSearchElement(false,"AND",Integer.toString(r.y1),"Y_TRANSLATED",">=","TABLE(e.LOCATION_COLUMN)","l",true);
          createSearchElement(false,"AND",Integer.toString(r.y2),"Y_TRANSLATED","<=","TABLE(e.LOCATION_COLUMN)","l",true);
          createSearchElement(false,"AND",Integer.toString(r.z1),"Z_TRANSLATED",">=","TABLE(e.LOCATION_COLUMN)","l",true);
          createSearchElement(false,"AND",Integer.toString(r.z2),"Z_TRANSLATED","<=","TABLE(e.LOCATION_COLUMN)","l",true);
        }else{
          createSearchElement(false,l,Integer.toString(r.x1),"X_TRANSLATED",">=","TABLE(e.LOCATION_COLUMN)","l",true);
          createSearchElement(false,"AND",Integer.toString(r.x2),"X_TRANSLATED","<=","TABLE(e.LOCATION_COLUMN)","l",true);
          createSearchElement(false,"AND",Integer.toString(r.y1),"Y_TRANSLATED",">=","TABLE(e.LOCATION_COLUMN)","l",true);
          createSearchElement(false,"AND",Integer.toString(r.y2),"Y_TRANSLATED","<=","TABLE(e.LOCATION_COLUMN)","l",true);
          createSearchElement(false,"AND",Integer.toString(r.z1),"Z_TRANSLATED",">=","TABLE(e.LOCATION_COLUMN)","l",true);
          createSearchElement(false,"AND",Integer.toString(r.z2),"Z_TRANSLATED","<=","TABLE(e.LOCATION_COLUMN)","l",true);
        }
      }else
        l=(String)tmpS;
    }
    //create searchElements for LabelStorage
    if(roi.isLabelEmpty()==false){
      Vector newLbls=new Vector();
      for(int i=0;i<roi.getLabelStorage().size();i++){
        String tmp=(String)roi.getLabelStorage().get(i);
        tmp=tmp.replace('.','%');
        System.err.println("New TD_LABEL = "+tmp);
        newLbls.add(tmp);
      }
      createSearchElements(newLbls,"TD_LABEL","like","TABLE(e.LOCATION_COLUMN)","lbl",false);
    }
  }

  private void parseConditionSql(ConditionStatement c) {
    if(c.is_stim_empty()==false)
      createConditionSearchElements(c.Stimulus,"MODALITY","TYPE","=","TABLE(cnd.STIMULI_COLUMN)","s",true);
    if(c.is_resp_empty()==false)
      createConditionSearchElements(c.Response,"MODALITY","TYPE","=","TABLE(cnd.RESPONSE_COLUMN)","r",true);
    if(c.is_inst_empty()==false)
      createSearchElements(c.Instruction,"INSTRUCTION","=","TABLE(cnd.INSTRUCTION_COLUMN)","i",false);
    if(c.is_extern_empty()==false)
      createSearchElements(c.External,"NAME","=","TABLE(cnd.EXTERNAL_VARIABLE_COLUMN)","ex",false);
  }

  public String createWebServiceSql(){
    String defaultSql="select e.citation_info.medline, e.name, e.paradigm_class_column from experiment_tbl e where ";
    return createSql(defaultSql);
  }
  
  String createGingerAleSql(){
	  String defaultSql="select v.paper_id, v.experiment_id, v.x, v.y, v.z from experiment_tbl e, voxel_tbl v where (e.paper_id = v.paper_id AND e.experiment_id = v.experiment_id) AND ";
	  return createSql(defaultSql);
  }
  
  public String createSql(){
    String defaultSql="select distinct e.paper_id, e.experiment_id from experiment_tbl e where ";
    return createSql3(defaultSql);
  }

  public String createSql(String all){
    String subCommon="select distinct e.rowid from experiment_tbl e";
    String notCommon="e.rowid NOT in ";
    String sql="";
    String notSql="";
    String tableSql="";
    String notTableSql="";
    String whereSql="";
    String notWhereSql="";
    String finalSql="";
    int prefixCnt=1;
    boolean firstSql=true;
    boolean firstNotSql=true;
    boolean tblDone=false;
    boolean notTblDone=false;
    String prevField="";
    String prevTable="";
    String notPrevField="";
    int incrementCnt=1;
    int incrementMax=1;
    String notCriteriaSql="";
    boolean notCndAdd=false;

    //used for RegionStatement
    boolean roiRgtParen=false;
    boolean roiLftParen=false;
    
    //used for ReferenceStatement
    boolean citLftParen=false;
    
    //used for PopulationStatement
    boolean subLftParen=false;
    
    //used for ConditionStatement
    boolean cndLftParen=false;

    //used for ExperimentStatement
    boolean expLftParen=false;

    boolean endSection=true;
    
    StringBuffer voxelSql=new StringBuffer();
    voxelSql.append("select distinct v.paper_id, v.experiment_id from voxel_tbl v where ");
    
    for(int i=0;i<searchElements.size();i++){
      SearchElement se=(SearchElement)searchElements.elementAt(i);
      
      if(se.getTable()!=null && se.getTable().equals("VOXEL_TBL")){
        if(se.getField().equals("X") || se.getField().equals("MNI_X"))
          voxelSql.append("(");
        voxelSql.append(se.getField());
        
        if(se.getIsNot()) {
          //reverse the comparison operator
          if(se.getOperatr().equals(">"))
            se.setOperatr("<");
          else if(se.getOperatr().equals(">="))
            se.setOperatr("<=");
          else if(se.getOperatr().equals("<"))
            se.setOperatr(">");
          else if(se.getOperatr().equals("<="))
            se.setOperatr(">=");
          else if(se.getOperatr().equals("="))
            se.setOperatr("!=");
          else if(se.getOperatr().equals("!="))
            se.setOperatr("=");
          
          //Replace existing AND and OR operators with their binary opposite.
          if(se.getLogic().equals("AND"))
            se.setLogic("OR");
          else
            se.setLogic("AND");
        }
        voxelSql.append(se.getOperatr()+se.getCriteria());
        if(se.getField().equals("Z") || se.getField().equals("MNI_Z"))
          voxelSql.append(") "+se.getLogic()+" ");
        else
          voxelSql.append(" AND ");
      }else{
      if(se.getDontIncrement()){
        //This is used to determine when we close once
        //SearchElement has been rendered.
        //Contrast fields are just an exception.
        if(se.getField().indexOf("TRANSLATED")>0)
          incrementMax=6;
        else
          incrementMax=2;
      }
      if(se.getIsNot()==true){
        if(!notPrevField.equals("") && !notPrevField.equals("MODALITY") && !se.getField().equals("TYPE")
           && notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1
           && !notPrevField.equals(se.getField())){
          notWhereSql=notWhereSql+notTableSql+" where "+notCriteriaSql+" union ";
          notCriteriaSql="";
          notTableSql="";
          notTblDone=false;
          notCndAdd=false;
        }else if((notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
          || (notPrevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
          || (notPrevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
          || (notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) ){
          notWhereSql=notWhereSql+notTableSql+" where "+notCriteriaSql+" union ";
          notCriteriaSql="";
          notTableSql="";
          notTblDone=false;
          notCndAdd=false;
        }else{
          notWhereSql=notWhereSql+notTableSql;
          notTableSql="";
        }
        if(se.getLogic() != null)
          notCriteriaSql=notCriteriaSql+" "+se.getLogic()+" ";
        else
          if(!firstNotSql && se.getIsFirstInGroup())
            ;
          else
            ;
        if(se.getPrefix()!=null && se.getTable()!=null){
          if(!notPrevField.equals("MODALITY") && !se.getField().equals("TYPE")
             && notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1
             && !notPrevField.equals(se.getField()))
            notWhereSql=notWhereSql+subCommon;
          if((notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
            || (notPrevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
            || (notPrevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
            || (notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) )
            notWhereSql=notWhereSql+subCommon;
          notCriteriaSql=notCriteriaSql+" "+se.getPrefix()+prefixCnt+".";
          if(se.getDontIncrement()==false){
            if((se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0) && notCndAdd==false){
              notTableSql=notTableSql+", TABLE(e.CONDITION_COLUMN) cnd";
              notCndAdd=true;
            }
            notTblDone=false;
            notTableSql=notTableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt++;
          }else{
            if(notTblDone==false){
              if((se.getTable().indexOf("STIMULI")>0 || se.getTable().indexOf("RESPONSE")>0 || se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0)&& notTableSql.indexOf("cnd")==-1)
                notTableSql=notTableSql+", TABLE(e.CONDITION_COLUMN) cnd";
              notTableSql=notTableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt;
            }
            if(incrementCnt%incrementMax==0){
              notTblDone=false;
              prefixCnt++;
            }else {
              notTblDone=true;
            }
            if(notTblDone)
              incrementCnt++;
            else
              incrementCnt=1;
          }
        }else{
          if((!notPrevField.equals("MODALITY") && !se.getField().equals("TYPE"))
             && (notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1)
             && !notPrevField.equals(se.getField()) )
            notCriteriaSql=notCriteriaSql+subCommon+" where ";
          else if( (notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
                 || (notPrevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
                 || (notPrevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
                 || (notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) )
            notCriteriaSql=notCriteriaSql+subCommon+" where ";
        }
        notPrevField=se.getField();
        notCriteriaSql=notCriteriaSql+se.getField()+" "+se.getOperatr()+" "+se.getCriteria();
        notCriteriaSql=trimLogic(notCriteriaSql.trim());
        firstNotSql=false;
      }else{
        if (prevField.equals(se.getField()) || prevField.equals("")
           || allConditionFields(prevTable,prevField,se.getTable(),se.getField())
           || prevField.indexOf("CONTRASTS")>-1 || se.getField().indexOf("CONTRASTS")>-1 );
        else if( prevField.equals("X_TRANSLATED") && se.getField().equals("Y_TRANSLATED") ) {
          whereSql=whereSql+"";
        }else if( prevField.equals("Y_TRANSLATED") && se.getField().equals("Z_TRANSLATED") ) {
          whereSql=whereSql+"";
        }else if( prevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED") ) {
          whereSql=whereSql+"";
        }else
          whereSql=fixLogic(whereSql);
        if(se.getPrefix()!=null && se.getTable()!=null){
          if(se.getField().equals("X_TRANSLATED") && roiLftParen==false){
            whereSql=whereSql+"(";
            roiLftParen=true;
          }
          if((se.getField().equals("MODALITY") || se.getField().equals("TYPE")
               || se.getField().equals("INSTRUCTION")
               || (se.getField().equals("NAME") && se.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")>-1))
               && cndLftParen==false){
            whereSql=whereSql+"(";
            cndLftParen=true;
          }
          if(se.getTable().indexOf("CITATION")>-1 && citLftParen==false){
            whereSql=whereSql+"(";
            citLftParen=true;
          }
          if(se.getTable().indexOf("SUBJECT")>-1 && subLftParen==false){
            whereSql=whereSql+"(";
            subLftParen=true;
          }
          if((se.getTable().indexOf("CONTEXT")>-1 || se.getTable().indexOf("PARADIGM")>-1 ||
              se.getField().equals("CONTRAST") || se.getField().equals("ACTIVATIONS") || se.getField().equals("LOW_LEVEL_CONTROL") || se.getTable().indexOf("BEHAVIORAL")>-1 || se.getField().equals("IMAGING")) && expLftParen==false){
            whereSql=whereSql+"(";
            expLftParen=true;
          }
          if(endSection==true) {
            endSection=false;
            whereSql=whereSql+"(";
          }
          else if(se.getField().equals("X_TRANSLATED"))
            whereSql=whereSql+"(";
          else if(prevField.equals("TYPE") && se.getField().equals("MODALITY"))
            whereSql=whereSql+"(";
          else if(se.getField().indexOf("TRANSLATED")==-1 &&
                  !se.getField().equals("MODALITY") && !se.getField().equals("TYPE") &&
                  !prevField.equals(se.getField()))
            whereSql=whereSql+"(";
          
          whereSql=whereSql+" "+se.getPrefix()+prefixCnt+".";
          if(se.getDontIncrement()==false) {
            if((se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0)  && tableSql.indexOf("cnd")==-1)
              tableSql=tableSql+", TABLE(e.CONDITION_COLUMN) cnd";
            tblDone=false;
            tableSql=tableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt++;
          }else {
            if(tblDone==false) {
              if(se.getTable().indexOf("STIMULI")>0 || se.getTable().indexOf("RESPONSE")>0)
                if(tableSql.indexOf("cnd")==-1)
                  tableSql=tableSql+", TABLE(e.CONDITION_COLUMN) cnd";
              tableSql=tableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt;
            }
            if(incrementCnt%incrementMax==0){
              tblDone=false;
              prefixCnt++;
            }else {
              tblDone=true;
            }
            if(tblDone)
              incrementCnt++;
            else
              incrementCnt=1;
          }
        }else{
          if(se.getField().indexOf("CITATION")>-1 && citLftParen==false){
            whereSql=whereSql+"(";
            citLftParen=true;
          }
          if((!prevField.equals("MODALITY") && !se.getField().equals("TYPE"))
             && (prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1)
             && (prevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")==-1)
             && !prevField.equals(se.getField()))
            whereSql=whereSql+"(";
          if((prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
             || (prevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
             || (prevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
             || (prevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED"))
             || (prevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")>-1))
            whereSql=whereSql+"(";
        }
        prevField=se.getField();
        prevTable=se.getTable();

        if(se.getField().contains("TRANSLATED") && !se.getOperatr().endsWith("="))
          se.setOperatr(se.getOperatr()+"=");

        whereSql=whereSql+se.getField()+" "+se.getOperatr()+" "+se.getCriteria();
        int nextSE=i+1;
        boolean end=false;

        String fld=se.getField();
        String tbl=se.getTable();

        //add the operator (AND OR etc)
        if(se.getLogic() != null){
          if(fld.indexOf("TRANSLATED")>-1){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tmp.getField().indexOf("TRANSLATED")==-1 && roiRgtParen==false)
                end=true;
              else
                end=false;
            }else{
              end=true;
            }
          }else if(fld.equals("MODALITY") || fld.equals("TYPE") || fld.equals("INSTRUCTION") || (fld.equals("NAME") && tbl.indexOf("EXTERNAL_VARIABLE_COLUMN")>-1)){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tbl.indexOf("STIMULI_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                end=true;
              else if(tbl.indexOf("RESPONSE_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                end=true;
              else if(tbl.indexOf("INSTRUCTION_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                end=true;
              else if(tbl.indexOf("EXTERNAL_VARIABLE_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                end=true;
              else
                end=false;
            }else
              end=true;
          }else if((fld!=null && fld.indexOf("CITATION")>-1) || (tbl!=null && tbl.indexOf("CITATION")>-1)){
            if(nextSE<searchElements.size()) {
              boolean currentTbl=false;
              boolean nextTbl=false;
              fld=se.getField();
              String table=se.getTable();
              if(table!=null)
                currentTbl=true;
              else
                currentTbl=false;
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tmp.getTable()!=null)
                nextTbl=true;
              else
                nextTbl=false;
              if(currentTbl && nextTbl) {
                if(se.getTable().indexOf("CITATION")>-1 && tmp.getTable().indexOf("CITATION")==-1)
                  end=true;
                else
                  end=false;
              }else if(currentTbl && !nextTbl) {
                if(se.getTable().indexOf("CITATION")>-1 && tmp.getField().indexOf("CITATION")==-1)
                  end=true;
                else
                  end=false;
              }else if(!currentTbl && nextTbl) {
                if(se.getField().indexOf("CITATION")>-1 && tmp.getTable().indexOf("CITATION")==-1)
                  end=true;
                else
                  end=false;
              }else if(!currentTbl && !nextTbl) {
                if(se.getField().indexOf("CITATION")>-1 && tmp.getField().indexOf("CITATION")==-1)
                  end=true;
                else
                  end=false;
              }
            }else
              end=true;
          }else if(tbl!=null && tbl.indexOf("SUBJECT")>-1){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tbl.indexOf("SUBJECT")>-1 && tmp.getTable().indexOf("SUBJECT")==-1)
                end=true;
              else
                end=false;
            }else
              end=true;
          }else if((tbl!=null && (tbl.indexOf("CONTEXT")>-1 || tbl.indexOf("PARADIGM")>-1 || tbl.indexOf("BEHAVIORAL")>-1)) ||
                   (fld!=null && (fld.equals("CONTRAST") || fld.equals("ACTIVATIONS")
                                  || fld.equals("LOW_LEVEL_CONTROL") || fld.equals("IMAGING")))){
            if(nextSE<searchElements.size()){
              boolean isExpLevel=false;
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              String tmpFld=tmp.getField();
              String tmpTbl=tmp.getTable();
              if(tmpTbl!=null){
                if(tmpTbl.indexOf("CONTEXT")>-1) //fullName
                  end=false;
                else if(tmpTbl.indexOf("PARADIGM")>-1) //className
                  end=false;
                else if(tmpTbl.indexOf("BEHAVIORAL")>-1) //domain
                  end=false;
                else
                  end=true;
              }else if(tmpFld.equals("CONTRASTS"))
                end=false;
              else if(tmpFld.equals("ACTIVATIONS"))
                end=false;
              else if(tmpFld.equals("LOW_LEVEL_CONTROL"))
                end=false;
              else if(tmpFld.equals("IMAGING"))
                end=false;
              else
                end=true;
            }else
              end=true;
          }
          
          if(end){
            whereSql=whereSql+")";
            prefixCnt=1;
            incrementCnt=1;
            tblDone=false;
            roiRgtParen=true;
            endSection=true;
          }
          
          if(se.getField()!=null && se.getField().equals("Z_TRANSLATED"))
            whereSql=whereSql+") ";
          if(se.getField()!=null && se.getField().equals("TYPE")){
            int idx=i+1;
            if(idx<searchElements.size()) {
              SearchElement tmpNext=(SearchElement)searchElements.elementAt(idx);
              if( se.getField().equals("TYPE") && !tmpNext.getField().equals("MODALITY") )
                whereSql=whereSql+")";
            }
          }
          
         whereSql=whereSql+" "+se.getLogic()+" ";
        }
        firstSql=false;
      }
    } //end if
    }//end for loop

    if(!notWhereSql.equals("")){
        notWhereSql=trimLogic(notWhereSql.trim());
    }
    
    if(!whereSql.equals("")){
      if( prevField.equals("Z_TRANSLATED") )
        whereSql=trimLogic(whereSql.trim());
      else
        whereSql=trimLogic(whereSql.trim())+")";
    }

    if(!whereSql.equals("")) {
      sql=sql+"e.rowid in ("+subCommon+tableSql+" where "+whereSql+") ";
      finalSql=finalSql+sql;
    }

    if( !notWhereSql.equals("") || !notCriteriaSql.equals("") ) {
      if(!notWhereSql.equals("")) {
        notSql=notSql+"("+notWhereSql+notTableSql;
        if(notCriteriaSql.trim().indexOf("select")!=0)
            notSql=notSql+" where "+notCriteriaSql+") ";
        else
            notSql=notSql+" "+notCriteriaSql+") ";
      }else {
        notSql=notSql+"("+notCriteriaSql+")";
      }
      if(!whereSql.equals(""))
          finalSql=finalSql+") AND ";
      finalSql=finalSql+notCommon+" "+notSql;
    }

    //Handle voxel_tbl
    String v=voxelSql.toString();
    if(v.substring(v.length()-5).equals(" AND "))
      v=v.substring(0,v.length()-5);
    if(v.substring(v.length()-4).equals(" OR "))
      v=v.substring(0,v.length()-4);
    if( !v.equals("select distinct v.paper_id, v.experiment_id from voxel_tbl v where ") && !finalSql.equals("") )
      return v+" intersect "+all+finalSql+" order by paper_id, experiment_id";
    else if( v.equals("select distinct v.paper_id, v.experiment_id from voxel_tbl v where ") && !finalSql.equals("") )
      return all+finalSql+" order by e.paper_id, e.experiment_id";
    else
      return v+")";
  }

  public String createSql3(String all){
    String whereSql="";
    String notWhereSql="";
    String citWhereSql="";
    String subWhereSql="";
    String cndWhereSql="";
    String expWhereSql="";
    String locWhereSql="";
    String tdlWhereSql="";
    
    String notCitWhereSql="";
    String notSubWhereSql="";
    String notCndWhereSql="";
    String notExpWhereSql="";
    String notLocWhereSql="";
    String notTdlWhereSql="";
    
    String tableSql="";
    String notTableSql="";
    String joinSql="";
    String notJoinSql="";
    String regSql="";
    String notSql="";

    boolean tblDone=false;
    boolean notTblDone=false;
    boolean cndTable=false;
    boolean notCndTable=false;

    int incrementMax=2;
    int incrementCnt=1;
    int notIncrementCnt=1;
    int prefixCnt=1;
    int notPrefixCnt=1;

    System.err.println("There are "+searchElements.size()+" item(s) in this search.");

    for(int i=0;i<searchElements.size();i++){
      SearchElement se=(SearchElement)searchElements.elementAt(i);
      String fld=se.getField();
      String tbl=se.getTable();
      
      int section=whatSection(se);
      
      if(se.getOperatr().equals("like")){
        se.setOperatr(" like ");
        String crit=se.getCriteria();
        if(crit.startsWith("',") || crit.endsWith(", '")){
          String newCrit=crit.replace("''","'");
          if(crit.startsWith("',")){
            se.setCriteria("%"+newCrit.substring(1,newCrit.length()-1));
          }else if(crit.endsWith(", '")){
            se.setCriteria(newCrit.substring(1,newCrit.length()-1)+"%");
          }
        }

      }
      
      System.err.println("Search Element ->");
      System.err.println("Field ->"+se.getField()+"<-");
      System.err.println("Operator ->"+se.getOperatr()+"<-");
      System.err.println("Criteria ->"+se.getCriteria()+"<-");
      if(se.getTable()!=null)
        System.err.println("Table ->"+se.getTable()+"<-");
      if(se.getPrefix()!=null)
        System.err.println("Prefix ->"+se.getPrefix()+"<-");
      System.err.println("<-----------------");

      if(section == SEARCH_TYPE_CITATION) {
        if(debug) System.err.println("CITATION");
        if(se.getPrefix()!=null)
          citWhereSql=citWhereSql+se.getPrefix()+prefixCnt+".";
        citWhereSql=citWhereSql+fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
      }else if(section == SEARCH_TYPE_NOT_CITATION){
        if(debug) System.err.println("NOT CITATION");
        if(se.getPrefix()!=null)
          notCitWhereSql=notCitWhereSql+se.getPrefix()+notPrefixCnt+".";
        notCitWhereSql=notCitWhereSql+fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
      }else if(section == SEARCH_TYPE_SUBJECT){
        if(debug) System.err.println("SUBJECT");
        if(fld.contains("DIAGNOSIS"))
          incrementMax=3;
        if(fld.contains("DIAGNOSIS") && incrementCnt==1)
          subWhereSql=subWhereSql+"(";
        subWhereSql=subWhereSql+se.getPrefix()+prefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        if(fld.contains("DIAGNOSIS") && incrementCnt==3)
          subWhereSql=subWhereSql+")";
        subWhereSql=subWhereSql+" "+se.getLogic()+" ";
      }else if(section == SEARCH_TYPE_NOT_SUBJECT){
        if(debug) System.err.println("NOT SUBJECT");
        if(fld.contains("DIAGNOSIS"))
          incrementMax=3;
        if(fld.contains("DIAGNOSIS") && notIncrementCnt==1)
          notSubWhereSql=notSubWhereSql+"(";
        notSubWhereSql=notSubWhereSql+se.getPrefix()+notPrefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        if(fld.contains("DIAGNOSIS") && notIncrementCnt==3)
          notSubWhereSql=notSubWhereSql+")";
        notSubWhereSql=notSubWhereSql+" "+se.getLogic()+" ";
      }else if(section == SEARCH_TYPE_CONDITION){
        if(debug) System.err.println("CONDITION");
        if(cndTable==false){
          tableSql=tableSql+", TABLE(e.CONDITION_COLUMN) cnd";
          cndTable=true;
        }
        if(fld.equals("MODALITY"))
          cndWhereSql=cndWhereSql+"(";
        cndWhereSql=cndWhereSql+se.getPrefix()+prefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        if(fld.equals("TYPE"))
          cndWhereSql=cndWhereSql+")";
        cndWhereSql=cndWhereSql+" "+se.getLogic()+" ";
      }else if(section == SEARCH_TYPE_NOT_CONDITION){
        if(debug) System.err.println("NOT CONDITION");
        if(notCndTable==false){
          notTableSql=notTableSql+", TABLE(e.CONDITION_COLUMN) cnd";
          notCndTable=true;
        }
        if(fld.equals("MODALITY"))
          notCndWhereSql=notCndWhereSql+"(";
        notCndWhereSql=notCndWhereSql+se.getPrefix()+notPrefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        if(fld.equals("TYPE"))
          notCndWhereSql=notCndWhereSql+")";
        notCndWhereSql=notCndWhereSql+" "+se.getLogic()+" ";
      }else if(section == SEARCH_TYPE_EXPERIMENT){
        if(debug) System.err.println("EXPERIMENT");
        if(se.getPrefix()!=null)
          expWhereSql=expWhereSql+se.getPrefix()+prefixCnt+".";
        expWhereSql=expWhereSql+fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
      }else if(section == SEARCH_TYPE_NOT_EXPERIMENT){
        if(debug) System.err.println("NOT EXPERIMENT");
        if(se.getPrefix()!=null)
          notExpWhereSql=notExpWhereSql+se.getPrefix()+notPrefixCnt+".";
        notExpWhereSql=notExpWhereSql+fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
      }else if(section == SEARCH_TYPE_LOCATION){
        if(debug) System.err.println("LOCATION");
        incrementMax=6;
        if(fld.equals("X") || fld.contains("_X"))
          locWhereSql=locWhereSql+"(";
        if(fld.equals("TD_LABEL"))
          tdlWhereSql=tdlWhereSql+se.getPrefix()+prefixCnt+"."+fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
        else
          locWhereSql=locWhereSql+se.getPrefix()+prefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        
        if(fld.equals("X") || fld.contains("_X") || fld.equals("Y") || fld.contains("_Y"))
          locWhereSql=locWhereSql+" "+se.getLogic()+" ";
        if(fld.equals("Z") || fld.contains("_Z"))
          locWhereSql=locWhereSql+") "+se.getLogic()+" ";
      }else if(section == SEARCH_TYPE_NOT_LOCATION){
        if(debug) System.err.println("NOT LOCATION");
        incrementMax=6;
        if(fld.equals("X") || fld.contains("_X"))
          notLocWhereSql=notLocWhereSql+"(";
        if(fld.equals("TD_LABEL"))
          notTdlWhereSql=notTdlWhereSql+se.getPrefix()+notPrefixCnt+"."+fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
        else
          notLocWhereSql=notLocWhereSql+se.getPrefix()+notPrefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        if(fld.equals("X") || fld.contains("_X") || fld.equals("Y") || fld.contains("_Y"))
          notLocWhereSql=notLocWhereSql+" "+se.getLogic()+" ";
        if(fld.equals("Z") || fld.contains("_Z"))
          notLocWhereSql=notLocWhereSql+") "+se.getLogic()+" ";
      }
      
      if(se.getDontIncrement()==false){
          if(se.getIsNot()==true){
              notTblDone=false;
              if(se.getPrefix()!=null)
                notTableSql=notTableSql+", "+se.getTable()+" "+se.getPrefix()+notPrefixCnt++;
          }else{
              tblDone=false;
              if(se.getPrefix()!=null)
                  tableSql=tableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt++;
          }
      }else{
          if(se.getIsNot()==true){
              if(notTblDone==false){
                  if(tbl.contains("VOXEL")){
                      notJoinSql="(e.paper_id = "+se.getPrefix()+notPrefixCnt+".paper_id AND e.experiment_id = "+
                        se.getPrefix()+notPrefixCnt+".experiment_id) AND (";
                  }
                  notTableSql=notTableSql+", "+se.getTable()+" "+se.getPrefix()+notPrefixCnt;
              }
              if(notIncrementCnt%incrementMax==0){
                  notTblDone=false;
                  notPrefixCnt++;
              }else{
                  if(i+1<searchElements.size()){
                      SearchElement tmp=(SearchElement)searchElements.elementAt(i+1);
                      int tmpSection=whatSection(tmp);
                      if(section!=tmpSection)
                        notTblDone=false;
                      else
                        notTblDone=true;
                  }else{
                      notTblDone=true;
                      if(tbl.contains("VOXEL")){
                          notLocWhereSql=notLocWhereSql+")";
                      }
                      notLocWhereSql=fixLogic(notLocWhereSql.trim());
                  }
              }
              if(notTblDone){
                if(section != SEARCH_TYPE_LOCATION){
                    notIncrementCnt++;
                }
              }
              else
                notIncrementCnt=1;
          }else{
              if(tblDone==false){
                  if(tbl.contains("VOXEL")){
                      joinSql="(e.paper_id = "+se.getPrefix()+prefixCnt+".paper_id AND e.experiment_id = "+
                        se.getPrefix()+prefixCnt+".experiment_id) AND (";
                  }
                  tableSql=tableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt;
              }
              if(incrementCnt%incrementMax==0){
                  tblDone=false;
                  prefixCnt++;
              }else{
                  if(i+1<searchElements.size()){
                      SearchElement tmp=(SearchElement)searchElements.elementAt(i+1);
                      int tmpSection=whatSection(tmp);
                      if(section!=tmpSection)
                        tblDone=false;
                      else
                          tblDone=true;
                  }else{
                      tblDone=true;
                      if(tbl.contains("VOXEL")){
                          locWhereSql=locWhereSql+")";
                      }
                      locWhereSql=fixLogic(locWhereSql.trim());
                  }
              }
              if(tblDone){
                if(section != SEARCH_TYPE_LOCATION){
                    incrementCnt++;
                }
              }
              else
                incrementCnt=1;
          }
      }
    }
    
    //deal with positive search elements
    String prevSectionLogic="";
    if(!citWhereSql.equals("")){
        prevSectionLogic=getFinalLogic(citWhereSql.trim());
        whereSql=whereSql+"("+citWhereSql+")";
        whereSql=fixLogic(whereSql.trim());
    }
    if(!citWhereSql.equals("") && 
            (!subWhereSql.equals("") || !locWhereSql.equals("") || !cndWhereSql.equals("") || !tdlWhereSql.equals("") || !expWhereSql.equals("")) )
        whereSql=whereSql+" "+prevSectionLogic+" ";
    
    if(!subWhereSql.equals("")){
        prevSectionLogic=getFinalLogic(subWhereSql.trim());
        whereSql=whereSql+"("+subWhereSql+")";
        whereSql=fixLogic(whereSql.trim());
    }
    if(!subWhereSql.equals("") &&
            (!cndWhereSql.equals("") || !expWhereSql.equals("") || !tdlWhereSql.equals("") || !locWhereSql.equals("")) )
        whereSql=whereSql+" "+prevSectionLogic+" ";
    
    if(!cndWhereSql.equals("")){
        prevSectionLogic=getFinalLogic(cndWhereSql.trim());
        whereSql=whereSql+"("+cndWhereSql+")";
        whereSql=fixLogic(whereSql.trim());
    }
    if(!cndWhereSql.equals("") &&
            (!expWhereSql.equals("") || !tdlWhereSql.equals("") || !locWhereSql.equals("")) )
        whereSql=whereSql+" "+prevSectionLogic+" ";
    
    if(!expWhereSql.equals("")){
        prevSectionLogic=getFinalLogic(expWhereSql.trim());
        whereSql=whereSql+"("+expWhereSql+")";
        whereSql=fixLogic(whereSql.trim());
    }
    if(!expWhereSql.equals("") &&
            (!tdlWhereSql.equals("") || !locWhereSql.equals("")) )
        whereSql=whereSql+" "+prevSectionLogic+" ";
    
    if(!tdlWhereSql.equals("")){
        prevSectionLogic=getFinalLogic(tdlWhereSql.trim());
        if(!tableSql.equals("")){
            whereSql=whereSql+"("+tdlWhereSql+")";
            whereSql=fixLogic(whereSql.trim());
        }
    }
    if(!tdlWhereSql.equals("") &&
            (!locWhereSql.equals("")))
        whereSql=whereSql+" "+prevSectionLogic+" ";
    
    if(!locWhereSql.equals("")){
        if(!tableSql.equals("")){
            whereSql=whereSql+"("+joinSql+locWhereSql+")";
            whereSql=fixLogic(whereSql.trim());
        }
    }

    //deal with NOT criteria
    prevSectionLogic="";
    if(!notCitWhereSql.equals("")){
        prevSectionLogic=getFinalLogic(notCitWhereSql.trim());
        notWhereSql=notWhereSql+"("+notCitWhereSql+")";
        notWhereSql=fixLogic(notWhereSql.trim());
    }
    if(!notCitWhereSql.equals("") && 
            (!notSubWhereSql.equals("") || !notLocWhereSql.equals("") || !notCndWhereSql.equals("") || !notExpWhereSql.equals("")) )
        notWhereSql=notWhereSql+" "+prevSectionLogic+" ";
    
    if(!notSubWhereSql.equals("")){
        prevSectionLogic=getFinalLogic(notSubWhereSql.trim());
        notWhereSql=notWhereSql+"("+notSubWhereSql+")";
        notWhereSql=fixLogic(notWhereSql.trim());
    }
    if(!notSubWhereSql.equals("") &&
            (!notCndWhereSql.equals("") || !notExpWhereSql.equals("") || !notLocWhereSql.equals("")) )
        notWhereSql=notWhereSql+" "+prevSectionLogic+" ";
    
    if(!notCndWhereSql.equals("")){
        prevSectionLogic=getFinalLogic(notCndWhereSql.trim());
        notWhereSql=notWhereSql+"("+notCndWhereSql+")";
        notWhereSql=fixLogic(notWhereSql.trim());
    }
    if(!notCndWhereSql.equals("") &&
            (!notExpWhereSql.equals("") || !notLocWhereSql.equals("")) )
        notWhereSql=notWhereSql+" "+prevSectionLogic+" ";
    
    if(!notExpWhereSql.equals("")){
        prevSectionLogic=getFinalLogic(notExpWhereSql.trim());
        notWhereSql=notWhereSql+"("+notExpWhereSql+")";
        notWhereSql=fixLogic(notWhereSql.trim());
    }
    if(!notExpWhereSql.equals("") &&
            (!notTdlWhereSql.equals("") || !notLocWhereSql.equals("")) )
        notWhereSql=notWhereSql+" "+prevSectionLogic+" ";
    
    if(!notTdlWhereSql.equals("")){
        prevSectionLogic=getFinalLogic(notTdlWhereSql.trim());
        if(!notTableSql.equals("")){
            notWhereSql=notWhereSql+"("+notTdlWhereSql+")";
            notWhereSql=fixLogic(notWhereSql.trim());
        }
    }
    if(!notLocWhereSql.equals("") && !notTdlWhereSql.equals(""))
        notWhereSql=notWhereSql+" "+prevSectionLogic+" ";
    
    if(!notLocWhereSql.equals("")){
        if(!notTableSql.equals("")){
            notWhereSql=notWhereSql+"("+notJoinSql+notLocWhereSql+")";
            notWhereSql=fixLogic(notWhereSql.trim());
        }
    }

    if(!whereSql.equals("")){
        regSql=all+" e.rowid in (select distinct e.rowid from experiment_tbl e"+tableSql+" where "+whereSql+")";
    }else{
        notSql=all;
    }
    if(!notWhereSql.equals("")){
        if(!whereSql.equals("")){
            notSql=notSql+" AND ";
        }
        notSql=notSql+" e.rowid NOT in (select distinct e.rowid from experiment_tbl e"+notTableSql+" where "+notWhereSql+")";
    }

    return regSql + notSql ;
  }

  private int whatSection(SearchElement se){
      String fld=se.getField();
      String tbl=se.getTable();
      int rtn=0;
      if((tbl!=null && tbl.contains("CITATION")) || (fld!=null && fld.contains("CITATION"))){
          rtn=SEARCH_TYPE_CITATION;
      }else if(tbl!=null && tbl.contains("SUBJECT")){
          rtn=SEARCH_TYPE_SUBJECT;
      }else if(tbl != null && tbl.contains("cnd.")){
          rtn=SEARCH_TYPE_CONDITION;
      }else if(tbl!=null && (tbl.contains("CONTEXT_COLUMN") || tbl.contains("PARADIGM_CLASS_COLUMN") || tbl.contains("BEHAVIORAL_DOMAIN_COLUMN")) || 
              (fld != null && (fld.contains("IMAGING.MODALITY") || fld.contains("CONTRASTS")
         || fld.contains("ACTIVATIONS") || fld.contains("LOW_LEVEL_CONTROL")))){
          rtn=SEARCH_TYPE_EXPERIMENT;
      }else if(tbl!=null && (tbl.equals("VOXEL_TBL") || tbl.contains("LOCATION_COLUMN"))){
          rtn=SEARCH_TYPE_LOCATION;
      }
      
      if(se.getIsNot())
          rtn++;
      return rtn;
  }
  
  public String createSql2(String all){
    String subCommon="select distinct e.rowid from experiment_tbl e";
    String notCommon="e.rowid NOT in ";
    String sql="";
    String notSql="";
    String tableSql="";
    String notTableSql="";
    String whereSql="";
    String notWhereSql="";
    String finalSql="";
    int prefixCnt=1;
    int notPrefixCnt=1;
    boolean firstSql=true;
    boolean firstNotSql=true;
    boolean tblDone=false;
    boolean notTblDone=false;
    String prevField="";
    String prevTable="";
    String notPrevTable="";
    String notPrevField="";
    int incrementCnt=1;
    int notIncrementCnt=1;
    int incrementMax=1;
    String notCriteriaSql="";
    boolean notCndAdd=false;

    //used for RegionStatement
    boolean roiRgtParen=false;
    boolean roiLftParen=false;
    
    //used for ReferenceStatement
    boolean citLftParen=false;
    
    //used for PopulationStatement
    boolean subLftParen=false;
    
    //used for ConditionStatement
    boolean cndLftParen=false;

    //used for ExperimentStatement
    boolean expLftParen=false;
    
    boolean voxLftParen=false;
    boolean voxRgtParen=false;
    boolean locRgtParen=false;
    boolean diaLftParen=false;
    boolean diaRgtParen=false;

    boolean endSection=false;
    boolean voxelTbl=false;
    boolean diagnosisTbl=false;
    
    boolean notRoiRgtParen=false;
    boolean notRoiLftParen=false;
    
    //used for ReferenceStatement
    boolean notCitLftParen=false;
    
    //used for PopulationStatement
    boolean notSubLftParen=false;
    
    //used for ConditionStatement
    boolean notCndLftParen=false;

    //used for ExperimentStatement
    boolean notExpLftParen=false;
    
    boolean notVoxLftParen=false;
    boolean notVoxRgtParen=false;

    boolean notLocRgtParen=false;
    boolean notDiaLftParen=false;
    boolean notDiaRgtParen=false;

    boolean notEndSection=false;
    boolean notVoxelTbl=false;
    boolean notDiagnosisTbl=false;
    
    
    StringBuffer voxelSql=new StringBuffer();
    voxelSql.append("select distinct v.paper_id, v.experiment_id from voxel_tbl v where ");
    
    for(int i=0;i<searchElements.size();i++){
      SearchElement se=(SearchElement)searchElements.elementAt(i);
      if(se.getDontIncrement()){
        //This is used to determine when we close once
        //SearchElement has been rendered.
        //Contrast fields are just an exception.
        if(se.getField().indexOf("TRANSLATED")>0)
          incrementMax=6;
        if(!se.getField().equals("X") && !se.getField().equals("Y") && !se.getField().equals("Z")){
          if(se.getField().equals("DIAGNOSIS"))
            incrementMax=3;
          else
            incrementMax=2;
        }else
          incrementMax=searchElements.size();
      }
      if(se.getIsNot()){
          if(!notPrevField.equals(se.getField()) && !notPrevField.equals("") 
             && !allConditionFields(notPrevTable,notPrevField,se.getTable(),se.getField())
             && notPrevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")==-1 ){
             
              if(notPrevField.equals("DIAGNOSIS") && !se.getField().equals("DIAGNOSIS"))
                  notWhereSql=fixLogic(notWhereSql);
              if( notPrevField.equals("X_TRANSLATED") && se.getField().equals("Y_TRANSLATED") ) {
                  notWhereSql=notWhereSql+"";
              }else if( notPrevField.equals("Y_TRANSLATED") && se.getField().equals("Z_TRANSLATED") ) {
                  notWhereSql=notWhereSql+"";
              }else if( notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED") ) {
                  notWhereSql=notWhereSql+"";
              }else if( notPrevField.equals("X") && se.getField().equals("Y") ) {
                  notWhereSql=notWhereSql+"";
              }else if( notPrevField.equals("Y") && se.getField().equals("Z") ) {
                  notWhereSql=notWhereSql+"";
              }else if( notPrevField.equals("Z") && se.getField().equals("X") ) {
                  notWhereSql=notWhereSql+"";
              }else
                  notWhereSql=fixLogic(notWhereSql);
          }
        if(se.getPrefix()!=null && se.getTable()!=null){
            if(se.getField().equals("X_TRANSLATED") && notRoiLftParen==false){
                notWhereSql=notWhereSql+"(";
                notRoiLftParen=true;
            }
            if((se.getField().equals("MODALITY") || se.getField().equals("TYPE")
               || se.getField().equals("INSTRUCTION")
               || (se.getField().equals("NAME") && se.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")>-1))
               && notCndLftParen==false){
                notWhereSql=notWhereSql+"(";
                notCndLftParen=true;
            }
            if(se.getTable().indexOf("CITATION")>-1 && notCitLftParen==false){
                notWhereSql=notWhereSql+"(";
                notCitLftParen=true;
            }
            if(se.getTable().indexOf("SUBJECT")>-1 && notSubLftParen==false){
                notWhereSql=notWhereSql+"(";
                notSubLftParen=true;
            }
            if((se.getTable().indexOf("CONTEXT")>-1 || se.getTable().indexOf("PARADIGM")>-1 ||
                se.getField().equals("CONTRAST") || se.getField().equals("ACTIVATIONS") || 
                se.getField().equals("LOW_LEVEL_CONTROL") || se.getTable().indexOf("BEHAVIORAL")>-1 ||
                se.getField().equals("IMAGING")) && notExpLftParen==false){
                notWhereSql=notWhereSql+"(";
                notExpLftParen=true;
            }
            if(se.getField().equals("DIAGNOSIS") && notIncrementCnt==1 )
                notWhereSql=notWhereSql+"("; 
            if(se.getField().equals("X") && notVoxLftParen==false){
                notWhereSql=notWhereSql+"(";
                notVoxLftParen=true;
                notVoxelTbl=true;
                notWhereSql=notWhereSql+"(v1.paper_id = e.paper_id and v1.experiment_id = e.experiment_id) AND ";
                notWhereSql=notWhereSql+"(";
            }
            
            if(notEndSection==true) {
              notEndSection=false;
              notWhereSql=notWhereSql+"(";
            }
            else if(se.getField().equals("X_TRANSLATED"))
              notWhereSql=notWhereSql+"(";
            else if(se.getField().equals("X"))
              notWhereSql=notWhereSql+"(";
            else if(!notPrevField.equals("") && notPrevField.equals("TYPE") && se.getField().equals("MODALITY"))
              notWhereSql=notWhereSql+"(";
            else if(se.getField().indexOf("TRANSLATED")==-1 &&
                    !se.getField().equals("MODALITY") && !se.getField().equals("TYPE") &&
                    !se.getField().equals("X") && !se.getField().equals("Y") && !se.getField().equals("Z") &&
                    !notPrevField.equals(se.getField()))
              notWhereSql=notWhereSql+"(";
            
            notWhereSql=notWhereSql+" "+se.getPrefix()+notPrefixCnt+".";
            if(se.getDontIncrement()==false){
                if((se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0) && notTableSql.indexOf("cnd")==-1)
                    notTableSql=notTableSql+", TABLE(e.CONDITION_COLUMN) cnd";
                notTblDone=false;
                notTableSql=notTableSql+", "+se.getTable()+" "+se.getPrefix()+notPrefixCnt++;
            }else{
                if(notTblDone==false){
                    if((se.getTable().indexOf("STIMULI")>0 || se.getTable().indexOf("RESPONSE")>0) && notTableSql.indexOf("cnd")==-1)
                        notTableSql=notTableSql+", TABLE(e.CONDITION_COLUMN) cnd";
                    notTableSql=notTableSql+", "+se.getTable()+" "+se.getPrefix()+notPrefixCnt;
                }
                if(notIncrementCnt%incrementMax==0){
                    notTblDone=false;
                    notPrefixCnt++;
                }else{
                    notTblDone=true;
                }
                if(notTblDone){
                    notIncrementCnt++;
                }else 
                    notIncrementCnt=1;
            }
        }else{
            if(se.getField().indexOf("CITATION")>-1 && notCitLftParen==false){
                notWhereSql=notWhereSql+"(";
                notCitLftParen=true;
            }
            if((!notPrevField.equals("MODALITY") && !se.getField().equals("TYPE"))
               && (notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1)
               && !notPrevField.equals("X") && !se.getField().equals("Y") 
               && !notPrevField.equals("Y") && !se.getField().equals("Z")
               && notPrevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")==-1 && !notPrevField.equals(se.getField()))
              notWhereSql=notWhereSql+"(";
            if((!notPrevField.equals("Z") && se.getField().equals("X") )
               || (notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
               || (notPrevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
               || (notPrevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
               || (notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED"))
               || (notPrevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")>-1) )
              notWhereSql=notWhereSql+"(";
        }
        notPrevField=se.getField();
        notPrevTable=se.getTable();

        if(se.getField().contains("TRANSLATED") && !se.getOperatr().endsWith("="))
            se.setOperatr(se.getOperatr()+"=");

        notWhereSql=notWhereSql+se.getField()+" "+se.getOperatr()+" "+se.getCriteria();
        int nextSE=i+1;
        boolean notEnd=false;

        String fld=se.getField();
        String tbl=se.getTable();

        //add the operator (AND OR etc)
        if(se.getLogic() != null){
          if(fld.indexOf("TRANSLATED")>-1){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tmp.getField().indexOf("TRANSLATED")==-1 && roiRgtParen==false)
                notEnd=true;
              else
                notEnd=false;
            }else{
              notEnd=true;
            }
          }else if(fld.equals("TD_LABEL")){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tmp.getField()!="TD_LABEL" && notLocRgtParen==false)
                notEnd=true;
              else
                notEnd=false;
            }else{
              notEnd=true;
            }
          }else if(fld.equals("Z")){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tmp.getField()!="X" && voxRgtParen==false)
                notEnd=true;
              else
                notEnd=false;
            }else{
              notEnd=true;
            }
          }else if(fld.equals("MODALITY") || fld.equals("TYPE") || fld.equals("INSTRUCTION") || (fld.equals("NAME") && tbl.indexOf("EXTERNAL_VARIABLE_COLUMN")>-1)){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tbl.indexOf("STIMULI_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                notEnd=true;
              else if(tbl.indexOf("RESPONSE_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                notEnd=true;
              else if(tbl.indexOf("INSTRUCTION_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                notEnd=true;
              else if(tbl.indexOf("EXTERNAL_VARIABLE_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                notEnd=true;
              else
                notEnd=false;
            }else
              notEnd=true;
          }else if((fld!=null && fld.indexOf("CITATION")>-1) || (tbl!=null && tbl.indexOf("CITATION")>-1)){
            if(nextSE<searchElements.size()) {
              boolean currentTbl=false;
              boolean nextTbl=false;
              fld=se.getField();
              String table=se.getTable();
              if(table!=null)
                currentTbl=true;
              else
                currentTbl=false;
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tmp.getTable()!=null)
                nextTbl=true;
              else
                nextTbl=false;
              if(currentTbl && nextTbl) {
                if(se.getTable().indexOf("CITATION")>-1 && tmp.getTable().indexOf("CITATION")==-1)
                  notEnd=true;
                else
                  notEnd=false;
              }else if(currentTbl && !nextTbl) {
                if(se.getTable().indexOf("CITATION")>-1 && tmp.getField().indexOf("CITATION")==-1)
                  notEnd=true;
                else
                  notEnd=false;
              }else if(!currentTbl && nextTbl) {
                if(se.getField().indexOf("CITATION")>-1 && tmp.getTable().indexOf("CITATION")==-1)
                  notEnd=true;
                else
                  notEnd=false;
              }else if(!currentTbl && !nextTbl) {
                if(se.getField().indexOf("CITATION")>-1 && tmp.getField().indexOf("CITATION")==-1)
                  notEnd=true;
                else
                  notEnd=false;
              }
            }else
              notEnd=true;
          }else if(tbl!=null && tbl.indexOf("SUBJECT")>-1){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tbl.indexOf("SUBJECT")>-1 && tmp.getTable().indexOf("SUBJECT")==-1)
                notEnd=true;
              else{
                notEnd=false;
                if(se.getField().equals("DIAGNOSIS") && notIncrementCnt==1 )
                    notWhereSql=notWhereSql+")";
              }
            }else{
              if(se.getField().equals("DIAGNOSIS"))
                  notWhereSql=notWhereSql+")";
              notEnd=true;
            }
          }else if((tbl!=null && (tbl.indexOf("CONTEXT")>-1 || tbl.indexOf("PARADIGM")>-1 || tbl.indexOf("BEHAVIORAL")>-1)) ||
                   (fld!=null && (fld.equals("CONTRAST") || fld.equals("ACTIVATIONS")
                                  || fld.equals("LOW_LEVEL_CONTROL") || fld.equals("IMAGING")))){
            if(nextSE<searchElements.size()){
              boolean isExpLevel=false;
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              String tmpFld=tmp.getField();
              String tmpTbl=tmp.getTable();
              if(tmpTbl!=null){
                if(tmpTbl.indexOf("CONTEXT")>-1) //fullName
                  notEnd=false;
                else if(tmpTbl.indexOf("PARADIGM")>-1) //className
                  notEnd=false;
                else if(tmpTbl.indexOf("BEHAVIORAL")>-1) //domain
                  notEnd=false;
                else
                  notEnd=true;
              }else if(tmpFld.equals("CONTRASTS"))
                notEnd=false;
              else if(tmpFld.equals("ACTIVATIONS"))
                notEnd=false;
              else if(tmpFld.equals("LOW_LEVEL_CONTROL"))
                notEnd=false;
              else if(tmpFld.equals("IMAGING"))
                notEnd=false;
              else
                notEnd=true;
            }else
              notEnd=true;
          }
          if(notEnd){
            notWhereSql=notWhereSql+")";
            notPrefixCnt=1;
            notIncrementCnt=1;
            notTblDone=false;
            if(fld!=null && (fld.equals("Z") || fld.equals("Z_TRANSLATED"))){
                notWhereSql=notWhereSql+")";
                notRoiRgtParen=true;
                notVoxRgtParen=true;
            }
            if(fld!=null && fld.equals("TD_LABEL")){
                notWhereSql=notWhereSql+")";
                notLocRgtParen=true;
            }
            notEndSection=true;
          }
          if(se.getField()!=null && se.getField().equals("Z_TRANSLATED"))
            notWhereSql=notWhereSql+") ";
          if(se.getField()!=null && se.getField().equals("Z"))
            notWhereSql=notWhereSql+") ";
          if(se.getField()!=null && se.getField().equals("TYPE")){
            int idx=i+1;
            if(idx<searchElements.size()) {
              SearchElement tmpNext=(SearchElement)searchElements.elementAt(idx);
              if(se.getField().equals("TYPE") && !notEnd)
                notWhereSql=notWhereSql+")";
              if(se.getField().equals("TYPE") && se.getField().equals("MODALITY"))
                notWhereSql=notWhereSql+")";
            }
          }
          if(prevField.equals("DIAGNOSIS") && !se.getField().equals("DIAGNOSIS"))
              notWhereSql=notWhereSql+")";
          
         notWhereSql=notWhereSql+" "+se.getLogic()+" ";
        }
      }else{
        if (prevField.equals(se.getField()) || prevField.equals("")
           || allConditionFields(prevTable,prevField,se.getTable(),se.getField())
           || prevField.indexOf("CONTRASTS")>-1 || se.getField().indexOf("CONTRASTS")>-1 );
        else if( prevField.equals("X_TRANSLATED") && se.getField().equals("Y_TRANSLATED") ) {
          whereSql=whereSql+"";
        }else if( prevField.equals("Y_TRANSLATED") && se.getField().equals("Z_TRANSLATED") ) {
          whereSql=whereSql+"";
        }else if( prevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED") ) {
          whereSql=whereSql+"";
        }else if( prevField.equals("X") && se.getField().equals("Y") ) {
          whereSql=whereSql+"";
        }else if( prevField.equals("Y") && se.getField().equals("Z") ) {
          whereSql=whereSql+"";
        }else if( prevField.equals("Z") && se.getField().equals("X") ) {
          whereSql=whereSql+"";
        }else
          whereSql=fixLogic(whereSql);
        if(se.getPrefix()!=null && se.getTable()!=null){
          if(se.getField().equals("X_TRANSLATED") && roiLftParen==false){
            whereSql=whereSql+"(";
            roiLftParen=true;
          }
          if((se.getField().equals("MODALITY") || se.getField().equals("TYPE")
               || se.getField().equals("INSTRUCTION")
               || (se.getField().equals("NAME") && se.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")>-1))
               && cndLftParen==false){
            whereSql=whereSql+"(";
            cndLftParen=true;
          }
          if(se.getTable().indexOf("CITATION")>-1 && citLftParen==false){
            whereSql=whereSql+"(";
            citLftParen=true;
          }
          if(se.getTable().indexOf("SUBJECT")>-1 && subLftParen==false){
            whereSql=whereSql+"(";
            subLftParen=true;
          }
          if((se.getTable().indexOf("CONTEXT")>-1 || se.getTable().indexOf("PARADIGM")>-1 ||
              se.getField().equals("CONTRAST") || se.getField().equals("ACTIVATIONS") ||  
              se.getField().equals("LOW_LEVEL_CONTROL") || se.getTable().indexOf("BEHAVIORAL")>-1 ||
              se.getField().equals("IMAGING")) && expLftParen==false){
            whereSql=whereSql+"(";
            expLftParen=true;
          }
          if(se.getField().equals("DIAGNOSIS") && incrementCnt==1)
            whereSql=whereSql+"(";
          if(se.getField().equals("X") && voxLftParen==false){
            whereSql=whereSql+"(";
            voxLftParen=true;
            voxelTbl=true;
            whereSql=whereSql+"(v1.paper_id = e.paper_id and v1.experiment_id = e.experiment_id) AND ";
            whereSql=whereSql+"(";
          }
          
          
          if(endSection==true) {
            endSection=false;
            whereSql=whereSql+"(";
          }
          else if(se.getField().equals("X_TRANSLATED"))
            whereSql=whereSql+"(";
          else if(se.getField().equals("X"))
            whereSql=whereSql+"(";
          else if(!prevField.equals("") && prevField.equals("TYPE") && se.getField().equals("MODALITY"))
            whereSql=whereSql+"(";
          else if(!se.getField().equals("DIAGNOSIS") && se.getField().indexOf("TRANSLATED")==-1 &&
                  !se.getField().equals("MODALITY") && !se.getField().equals("TYPE") &&
                  !se.getField().equals("X") && !se.getField().equals("Y") && !se.getField().equals("Z") &&
                  !prevField.equals(se.getField()))
            whereSql=whereSql+"(";
          
          whereSql=whereSql+" "+se.getPrefix()+prefixCnt+".";
          if(se.getDontIncrement()==false) {
            if((se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0) && tableSql.indexOf("cnd")==-1)
              tableSql=tableSql+", TABLE(e.CONDITION_COLUMN) cnd";
            tblDone=false;
            tableSql=tableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt++;
          }else{
            if(tblDone==false) {
              if(se.getTable().indexOf("STIMULI")>0 || se.getTable().indexOf("RESPONSE")>0)
                if(tableSql.indexOf("cnd")==-1)
                  tableSql=tableSql+", TABLE(e.CONDITION_COLUMN) cnd";
              tableSql=tableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt;
            }
            if(incrementCnt%incrementMax==0) {
              tblDone=false;
              prefixCnt++;
            }else {
              tblDone=true;
            }
            if(tblDone)
              incrementCnt++;
            else
              incrementCnt=1;
          }
        }else{
          if(se.getField().indexOf("CITATION")>-1 && citLftParen==false){
            whereSql=whereSql+"(";
            citLftParen=true;
          }
          if((!prevField.equals("MODALITY") && !se.getField().equals("TYPE"))
             && (prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1)
             && !prevField.equals("X") && !se.getField().equals("Y") 
             && !prevField.equals("Y") && !se.getField().equals("Z")
             && (prevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")==-1) && !prevField.equals(se.getField()))
            whereSql=whereSql+"(";
          if( (!prevField.equals("Z") && se.getField().equals("X") )
             || (prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1) 
             || (prevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
             || (prevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
             || (prevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED"))
             || (prevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")>-1))
            whereSql=whereSql+"(";
        }
        
        prevField=se.getField();
        prevTable=se.getTable();

        if(se.getField().contains("TRANSLATED") && !se.getOperatr().endsWith("="))
          se.setOperatr(se.getOperatr()+"=");

        whereSql=whereSql+se.getField()+" "+se.getOperatr()+" "+se.getCriteria();
        int nextSE=i+1;
        boolean end=false;

        String fld=se.getField();
        String tbl=se.getTable();

        //add the operator (AND OR etc)
        if(se.getLogic() != null){
          if(fld.indexOf("TRANSLATED")>-1){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tmp.getField().indexOf("TRANSLATED")==-1 && roiRgtParen==false)
                end=true;
              else
                end=false;
            }else{
              end=true;
            }
          }else if(fld.equals("Z")){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tmp.getField()!="X" && voxRgtParen==false)
                end=true;
              else
                end=false;
            }else{
              end=true;
            }
          }else if(fld.equals("TD_LABEL")){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tmp.getField()!="TD_LABEL" && locRgtParen==false)
                end=true;
              else
                end=false;
            }else{
              end=true;
            }
          }else if(fld.equals("MODALITY") || fld.equals("TYPE") || fld.equals("INSTRUCTION") || (fld.equals("NAME") && tbl.indexOf("EXTERNAL_VARIABLE_COLUMN")>-1)){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tbl.indexOf("STIMULI_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                end=true;
              else if(tbl.indexOf("RESPONSE_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                end=true;
              else if(tbl.indexOf("INSTRUCTION_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                end=true;
              else if(tbl.indexOf("EXTERNAL_VARIABLE_COLUMN")>-1 && tmp.getTable().indexOf("STIMULI_COLUMN")==-1 && tmp.getTable().indexOf("RESPONSE_COLUMN")==-1 && tmp.getTable().indexOf("INSTRUCTION_COLUMN")==-1 && tmp.getTable().indexOf("EXTERNAL_VARIABLE_COLUMN")==-1)
                end=true;
              else
                end=false;
            }else
              end=true;
          }else if((fld!=null && fld.indexOf("CITATION")>-1) || (tbl!=null && tbl.indexOf("CITATION")>-1)){
            if(nextSE<searchElements.size()) {
              boolean currentTbl=false;
              boolean nextTbl=false;
              fld=se.getField();
              String table=se.getTable();
              if(table!=null)
                currentTbl=true;
              else
                currentTbl=false;
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tmp.getTable()!=null)
                nextTbl=true;
              else
                nextTbl=false;
              if(currentTbl && nextTbl) {
                if(se.getTable().indexOf("CITATION")>-1 && tmp.getTable().indexOf("CITATION")==-1)
                  end=true;
                else
                  end=false;
              }else if(currentTbl && !nextTbl) {
                if(se.getTable().indexOf("CITATION")>-1 && tmp.getField().indexOf("CITATION")==-1)
                  end=true;
                else
                  end=false;
              }else if(!currentTbl && nextTbl) {
                if(se.getField().indexOf("CITATION")>-1 && tmp.getTable().indexOf("CITATION")==-1)
                  end=true;
                else
                  end=false;
              }else if(!currentTbl && !nextTbl) {
                if(se.getField().indexOf("CITATION")>-1 && tmp.getField().indexOf("CITATION")==-1)
                  end=true;
                else
                  end=false;
              }
            }else
              end=true;
          }else if(tbl!=null && tbl.indexOf("SUBJECT")>-1){
            if(nextSE<searchElements.size()){
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              if(tbl.indexOf("SUBJECT")>-1 && tmp.getTable().indexOf("SUBJECT")==-1){
                whereSql=whereSql+")";
                end=true;
              }
              else{
                end=false;
                if(se.getField().equals("DIAGNOSIS") && incrementCnt==1 )
                    whereSql=whereSql+")";
              }
            }else{
              whereSql=whereSql+")";
                  
              end=true;
            }
          }else if((tbl!=null && (tbl.indexOf("CONTEXT")>-1 || tbl.indexOf("PARADIGM")>-1 || tbl.indexOf("BEHAVIORAL")>-1)) ||
                   (fld!=null && (fld.equals("CONTRAST") || fld.equals("ACTIVATIONS")
                                  || fld.equals("LOW_LEVEL_CONTROL") || fld.equals("IMAGING")))){
            if(nextSE<searchElements.size()){
              boolean isExpLevel=false;
              SearchElement tmp=(SearchElement)searchElements.elementAt(nextSE);
              String tmpFld=tmp.getField();
              String tmpTbl=tmp.getTable();
              if(tmpTbl!=null){
                if(tmpTbl.indexOf("CONTEXT")>-1) //fullName
                  end=false;
                else if(tmpTbl.indexOf("PARADIGM")>-1) //className
                  end=false;
                else if(tmpTbl.indexOf("BEHAVIORAL")>-1) //domain
                  end=false;
                else
                  end=true;
              }else if(tmpFld.equals("CONTRASTS"))
                end=false;
              else if(tmpFld.equals("ACTIVATIONS"))
                end=false;
              else if(tmpFld.equals("LOW_LEVEL_CONTROL"))
                end=false;
              else if(tmpFld.equals("IMAGING"))
                end=false;
              else
                end=true;
            }else
              end=true;
          }
          
          if(end){
            whereSql=whereSql+")";
            prefixCnt=1;
            incrementCnt=1;
            tblDone=false;
            if(fld!=null && (fld.equals("Z") || fld.equals("Z_TRANSLATED"))){
                roiRgtParen=true;
                voxRgtParen=true;
            }
            
            if(fld!=null && fld.equals("TD_LABEL")){
                locRgtParen=true;
            }
            endSection=true;
          }
          
          if(se.getField()!=null && se.getField().equals("Z_TRANSLATED"))
            whereSql=whereSql+") ";
          if(se.getField()!=null && se.getField().equals("Z"))
            whereSql=whereSql+") ";
          if(se.getField()!=null && se.getField().equals("TYPE")){
            int idx=i+1;
            if(idx<searchElements.size()) {
              SearchElement tmpNext=(SearchElement)searchElements.elementAt(idx);
              if(se.getField().equals("TYPE") && !end)
                whereSql=whereSql+")";
              if(se.getField().equals("TYPE") && se.getField().equals("MODALITY"))
                whereSql=whereSql+")";
            }
          }
          if(prevField.equals("DIAGNOSIS") && !se.getField().equals("DIAGNOSIS"))
              whereSql=whereSql+")";
          
         whereSql=whereSql+" "+se.getLogic()+" ";
        }
        firstSql=false;
      }
    } //end for loop
    

    System.err.println("tableSql -> "+tableSql);
    System.err.println("notTableSql -> "+notTableSql);
    System.err.println("whereSql -> "+whereSql);
    System.err.println("notWhereSql -> "+notWhereSql);
    System.err.println("subCommon -> "+subCommon);
    System.err.println("notSubCommon -> "+notCommon);
    System.err.println("finalSql -> "+finalSql);
    System.err.println("all -> "+all);

    String nsql="";
    if(!notWhereSql.equals("")){
        if(notPrevField.equals("Z") ||  prevField.equals("Z_TRANSLATED"))
            notWhereSql=trimLogic(notWhereSql.trim());
        else
            notWhereSql=trimLogic(notWhereSql.trim())+")";
        nsql=nsql+"e.rowid NOT in (" +subCommon+notTableSql+" where "+notWhereSql+")";
        if(notVoxelTbl)
            nsql=nsql+") ";
        else
            nsql=nsql+" ";
        
    }
    
    if(!whereSql.equals("")) {
        whereSql=trimLogic(whereSql.trim());
        sql=sql+"e.rowid in ("+subCommon+tableSql+" where "+whereSql+")";
        if(voxelTbl)
            sql=sql+") ";
        else
            sql=sql+" ";
    }
    System.err.println("nsql -> "+nsql);
    System.err.println("sql -> "+sql);
    
    if(!whereSql.equals("") && !notWhereSql.equals("")){
        finalSql=sql+" AND "+nsql+")";
    }else if(!whereSql.equals("") && notWhereSql.equals("")){
        finalSql=sql;
    }else if(whereSql.equals("") && !notWhereSql.equals("")){
        finalSql=nsql;
    }
    
    System.err.println("finalSql -> "+finalSql);
    return all+finalSql+"order by 1, 2";
  }

  public String createSql2() {
    String all="select distinct e.paper_id, e.experiment_id from experiment_tbl e where ";
    String subCommon="select distinct e.rowid from experiment_tbl e";
    String notCommon="e.rowid NOT in ";
    String sql="";
    String notSql="";
    String tableSql="";
    String notTableSql="";
    String whereSql="";
    String notWhereSql="";
    String finalSql="";
    int prefixCnt=1;
    boolean firstSql=true;
    boolean firstNotSql=true;
    boolean tblDone=false;
    boolean notTblDone=false;
    String prevField="";
    String notPrevField="";
    int incrementCnt=1;
    int incrementMax=1;
    String notCriteriaSql="";
    boolean notCndAdd=false;

    for(int i=0;i<searchElements.size();i++){
      SearchElement se=(SearchElement)searchElements.elementAt(i);
      if(se.getDontIncrement()){
        //This is used to determine when we close once
        //SearchElement has been rendered.
        //Contrast fields are just an exception.
        if(se.getField().indexOf("TRANSLATED")>0)
          incrementMax=6;
        else
          incrementMax=2;
      }
      if(se.getIsNot()==true){
        if(!notPrevField.equals("") && !notPrevField.equals("MODALITY") && !se.getField().equals("TYPE")
           && notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1
           && !notPrevField.equals(se.getField())){
          notWhereSql=notWhereSql+notTableSql+" where "+notCriteriaSql+" union ";
          notCriteriaSql="";
          notTableSql="";
          notTblDone=false;
          notCndAdd=false;
        }else if((notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
          || (notPrevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
          || (notPrevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
          || (notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) ){
          notWhereSql=notWhereSql+notTableSql+" where "+notCriteriaSql+" union ";
          notCriteriaSql="";
          notTableSql="";
          notTblDone=false;
          notCndAdd=false;
        }else{
          notWhereSql=notWhereSql+notTableSql;
          notTableSql="";
        }
        if(se.getLogic() != null)
          notCriteriaSql=notCriteriaSql+" "+se.getLogic()+" ";
        else
          if(!firstNotSql && se.getIsFirstInGroup())
            ;
          else
            ;
        if(se.getPrefix()!=null && se.getTable()!=null){
          if(!notPrevField.equals("MODALITY") && !se.getField().equals("TYPE")
             && notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1
             && !notPrevField.equals(se.getField()))
            notWhereSql=notWhereSql+subCommon;
          if((notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
            || (notPrevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
            || (notPrevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
            || (notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) )
            notWhereSql=notWhereSql+subCommon;
          notCriteriaSql=notCriteriaSql+" "+se.getPrefix()+prefixCnt+".";
          if(se.getDontIncrement()==false){
            if((se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0) && notCndAdd==false){
              notTableSql=notTableSql+", TABLE(e.CONDITION_COLUMN) cnd";
              notCndAdd=true;
            }
            notTblDone=false;
            notTableSql=notTableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt++;
          }else{
            if(notTblDone==false){
              if((se.getTable().indexOf("STIMULI")>0 || se.getTable().indexOf("RESPONSE")>0 || se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0)&& notTableSql.indexOf("cnd")==-1)
                notTableSql=notTableSql+", TABLE(e.CONDITION_COLUMN) cnd";
              notTableSql=notTableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt;
            }
            if(incrementCnt%incrementMax==0){
              notTblDone=false;
              prefixCnt++;
            }else {
              notTblDone=true;
            }
            if(notTblDone)
              incrementCnt++;
            else
              incrementCnt=1;
          }
        }else{
          if((!notPrevField.equals("MODALITY") && !se.getField().equals("TYPE"))
             && (notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1)
             && !notPrevField.equals(se.getField()) )
            notCriteriaSql=notCriteriaSql+subCommon+" where ";
          else if( (notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
                || (notPrevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
                || (notPrevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
                || (notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) )
            notCriteriaSql=notCriteriaSql+subCommon+" where ";
        }
        notPrevField=se.getField();
        notCriteriaSql=notCriteriaSql+se.getField()+" "+se.getOperatr()+" "+se.getCriteria();
        notCriteriaSql=trimLogic(notCriteriaSql.trim());
        firstNotSql=false;
      }else{
        if (prevField.equals("") || prevField.equals("MODALITY") || se.getField().equals("TYPE")
           || prevField.indexOf("TRANSLATED")>-1 || se.getField().indexOf("TRANSLATED")>-1
           || prevField.indexOf("CONTRASTS")>-1 || se.getField().indexOf("CONTRASTS")>-1
           || prevField.equals(se.getField())) ;
        else
          whereSql=whereSql+")";
        if( !prevField.equals("") &&
             ( (prevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")>-1)
              || (prevField.indexOf("CONTRASTS")>-1 && se.getField().indexOf("CONTRASTS")==-1)
              || (prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
            || (prevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
            || (prevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
            || (prevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) ) )
          whereSql=whereSql+")";
        if(se.getLogic() != null)
          whereSql=whereSql+" "+se.getLogic()+" ";
        else
          if(!firstSql || se.getIsFirstInGroup())
            whereSql=whereSql+" AND ";

        if(se.getPrefix()!=null && se.getTable()!=null){
          if(!prevField.equals("MODALITY") && !se.getField().equals("TYPE")
             && prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1
             && !prevField.equals(se.getField()))
            whereSql=whereSql+"(";
          if((prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
             || (prevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
             || (prevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
             || (prevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) )
            whereSql=whereSql+"(";
          whereSql=whereSql+" "+se.getPrefix()+prefixCnt+".";
          if(se.getDontIncrement()==false){
            if((se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0) && tableSql.indexOf("cnd")==-1)
              tableSql=tableSql+", TABLE(e.CONDITION_COLUMN) cnd";
            tblDone=false;
            tableSql=tableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt++;
          }else{
            if(tblDone==false){
              if((se.getTable().indexOf("STIMULI")>0 || se.getTable().indexOf("RESPONSE")>0)&&tableSql.indexOf("cnd")==-1)
                tableSql=tableSql+", TABLE(e.CONDITION_COLUMN) cnd";
              tableSql=tableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt;
            }
            if(incrementCnt%incrementMax==0){
              tblDone=false;
              prefixCnt++;
            }else {
              tblDone=true;
            }
            if(tblDone)
              incrementCnt++;
            else
              incrementCnt=1;
          }
        }else{
          if(!prevField.equals("MODALITY") && !se.getField().equals("TYPE")
             && prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1
             && prevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")==-1
             && !prevField.equals(se.getField()) )
            whereSql=whereSql+"(";
          if((prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
             || (prevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
             || (prevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
             || (prevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED"))
             || (prevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")>-1) )
            whereSql=whereSql+"(";
        }

        prevField=se.getField();

        whereSql=whereSql+se.getField()+" "+se.getOperatr()+" "+se.getCriteria();
        firstSql=false;
      }
    }//end for loop

    if(!notWhereSql.equals("")){
        notWhereSql=trimLogic(notWhereSql.trim());
    }
    if(!whereSql.equals(""))
        whereSql=trimLogic(whereSql.trim())+")";

    if(!whereSql.equals("")) {
      sql=sql+"e.rowid in ("+subCommon+tableSql+" where "+whereSql+") ";
      finalSql=finalSql+sql;
    }

    if( !notWhereSql.equals("") || !notCriteriaSql.equals("") ) {
      if(!notWhereSql.equals("")) {
        notSql=notSql+"("+notWhereSql+notTableSql;
        if(notCriteriaSql.trim().indexOf("select")!=0)
            notSql=notSql+" where "+notCriteriaSql+") ";
        else
            notSql=notSql+" "+notCriteriaSql+") ";
      }else {
        notSql=notSql+"("+notCriteriaSql+")";
      }
      if(!whereSql.equals(""))
          finalSql=finalSql+" AND ";
      finalSql=finalSql+notCommon+" "+notSql;
    }

    return all+finalSql+" order by e.paper_id, e.experiment_id";
  }

  public String createSql3(){
    String all="select distinct e.paper_id || ' ' || e.experiment_id from experiment_tbl e where ";
    String subCommon="select distinct e.paper_id || ' ' || e.experiment_id from experiment_tbl e";
    String notCommon="e.paper_id || ' ' || e.experiment_id NOT in ";
    String sql="";
    String notSql="";
    String tableSql="";
    String notTableSql="";
    String whereSql="";
    String notWhereSql="";
    String finalSql="";
    int prefixCnt=1;
    boolean firstSql=true;
    boolean firstNotSql=true;
    boolean tblDone=false;
    boolean notTblDone=false;
    String prevField="";
    String notPrevField="";
    int incrementCnt=1;
    int incrementMax=1;
    String notCriteriaSql="";
    boolean notCndAdd=false;

    StringBuffer voxelSql=new StringBuffer();
    voxelSql.append("select distinct e.paper_id || ' ' || e.experiment_id from voxel_tbl e where ");

    for(int i=0;i<searchElements.size();i++){
      SearchElement se=(SearchElement)searchElements.elementAt(i);
      
      if(se.getTable() != null && se.getTable().equals("VOXEL_TBL")){
        if(se.getField().equals("X"))
          voxelSql.append("(");
        voxelSql.append(se.getField()+se.getOperatr()+se.getCriteria());
        if(se.getField().equals("Z"))
          voxelSql.append(") OR ");
        else 
          voxelSql.append(" AND ");
        System.err.println(i);
      }else{
      if(se.getDontIncrement()){
        //This is used to determine when we close once
        //SearchElement has been rendered.
        //Contrast fields are just an exception.
        if(se.getField().indexOf("TRANSLATED")>0)
          incrementMax=6;
        else
          incrementMax=2;
      }
      if(se.getIsNot()==true){
        if(!notPrevField.equals("") && !notPrevField.equals("MODALITY") && !se.getField().equals("TYPE")
           && notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1
           && !notPrevField.equals(se.getField())){
          notWhereSql=notWhereSql+notTableSql+" where "+notCriteriaSql+" union ";
          notCriteriaSql="";
          notTableSql="";
          notTblDone=false;
          notCndAdd=false;
        }else if((notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
          || (notPrevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
          || (notPrevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
          || (notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) ){
          notWhereSql=notWhereSql+notTableSql+" where "+notCriteriaSql+" union ";
          notCriteriaSql="";
          notTableSql="";
          notTblDone=false;
          notCndAdd=false;
        }else{
          notWhereSql=notWhereSql+notTableSql;
          notTableSql="";
        }
        if(se.getLogic() != null)
          notCriteriaSql=notCriteriaSql+" "+se.getLogic()+" ";
        else
          if(!firstNotSql && se.getIsFirstInGroup())
            ;
          else
            ;
        if(se.getPrefix()!=null && se.getTable()!=null){
          if(!notPrevField.equals("MODALITY") && !se.getField().equals("TYPE")
             && notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1
             && !notPrevField.equals(se.getField()))
            notWhereSql=notWhereSql+subCommon;
          if((notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
            || (notPrevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
            || (notPrevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
            || (notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) )
            notWhereSql=notWhereSql+subCommon;
          notCriteriaSql=notCriteriaSql+" "+se.getPrefix()+prefixCnt+".";
          if(se.getDontIncrement()==false){
            if((se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0) && notCndAdd==false){
              notTableSql=notTableSql+", TABLE(e.CONDITION_COLUMN) cnd";
              notCndAdd=true;
            }
            notTblDone=false;
            notTableSql=notTableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt++;
          }else{
            if(notTblDone==false){
              if((se.getTable().indexOf("STIMULI")>0 || se.getTable().indexOf("RESPONSE")>0 || se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0)&& notTableSql.indexOf("cnd")==-1)
                notTableSql=notTableSql+", TABLE(e.CONDITION_COLUMN) cnd";
              notTableSql=notTableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt;
            }
            if(incrementCnt%incrementMax==0){
              notTblDone=false;
              prefixCnt++;
            }else {
              notTblDone=true;
            }
            if(notTblDone)
              incrementCnt++;
            else
              incrementCnt=1;
          }
        }else{
          if((!notPrevField.equals("MODALITY") && !se.getField().equals("TYPE"))
             && (notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1)
             && !notPrevField.equals(se.getField()) )
            notCriteriaSql=notCriteriaSql+subCommon+" where ";
          else if( (notPrevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
                || (notPrevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
                || (notPrevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
                || (notPrevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) )
            notCriteriaSql=notCriteriaSql+subCommon+" where ";
        }
        notPrevField=se.getField();
        notCriteriaSql=notCriteriaSql+se.getField()+" "+se.getOperatr()+" "+se.getCriteria();
        notCriteriaSql=trimLogic(notCriteriaSql.trim());
        firstNotSql=false;
      }else{
        if (prevField.equals("") || prevField.equals("MODALITY") || se.getField().equals("TYPE")
           || prevField.indexOf("TRANSLATED")>-1 || se.getField().indexOf("TRANSLATED")>-1
           || prevField.indexOf("CONTRASTS")>-1 || se.getField().indexOf("CONTRASTS")>-1 || prevField.equals(se.getField())) ;
        else
          whereSql=whereSql+")";
        if( !prevField.equals("") &&
             ( (prevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")>-1)
              || (prevField.indexOf("CONTRASTS")>-1 && se.getField().indexOf("CONTRASTS")==-1)
              || (prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
            || (prevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
            || (prevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
            || (prevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) ) )
          whereSql=whereSql+")";
        if(se.getLogic() != null)
          whereSql=whereSql+" "+se.getLogic()+" ";
        else
          if(!firstSql || se.getIsFirstInGroup())
            whereSql=whereSql+" AND ";

        if(se.getPrefix()!=null && se.getTable()!=null){
          if(!prevField.equals("MODALITY") && !se.getField().equals("TYPE")
             && prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1
             && !prevField.equals(se.getField()))
            whereSql=whereSql+"(";
          if((prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
             || (prevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
             || (prevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
             || (prevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED")) )
            whereSql=whereSql+"(";
          whereSql=whereSql+" "+se.getPrefix()+prefixCnt+".";
          if(se.getDontIncrement()==false){
            if((se.getTable().indexOf("INSTRUCTION")>0 || se.getTable().indexOf("EXTERNAL")>0) && tableSql.indexOf("cnd")==-1)
              tableSql=tableSql+", TABLE(e.CONDITION_COLUMN) cnd";
            tblDone=false;
            tableSql=tableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt++;
          }else{
            if(tblDone==false){
              if((se.getTable().indexOf("STIMULI")>0 || se.getTable().indexOf("RESPONSE")>0)&&tableSql.indexOf("cnd")==-1)
                tableSql=tableSql+", TABLE(e.CONDITION_COLUMN) cnd";
              tableSql=tableSql+", "+se.getTable()+" "+se.getPrefix()+prefixCnt;
            }
            if(incrementCnt%incrementMax==0){
              tblDone=false;
              prefixCnt++;
            }else {
              tblDone=true;
            }
            if(tblDone)
              incrementCnt++;
            else
              incrementCnt=1;
          }
        }else{
        
          if(!prevField.equals("MODALITY") && !se.getField().equals("TYPE")
             && prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("TRANSLATED")==-1
             && prevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")==-1
             && !prevField.equals(se.getField()) )
            whereSql=whereSql+"(";
          if((prevField.indexOf("TRANSLATED")==-1 && se.getField().indexOf("X_TRANSLATED")>-1)
             || (prevField.equals("TYPE") && se.getField().indexOf("TRANSLATED")>-1)
             || (prevField.indexOf("TRANSLATED")>-1 && se.getField().equals("MODALITY"))
             || (prevField.equals("Z_TRANSLATED") && se.getField().equals("X_TRANSLATED"))
             || (prevField.indexOf("CONTRASTS")==-1 && se.getField().indexOf("CONTRASTS")>-1) )
            whereSql=whereSql+"(";
        }
        
        prevField=se.getField();

        if(se.getField().contains("TRANSLATED") && !se.getOperatr().endsWith("="))
          se.setOperatr(se.getOperatr()+"=");

        whereSql=whereSql+se.getField()+" "+se.getOperatr()+" "+se.getCriteria();
        firstSql=false;
      }
    }
    }//end for loop
    
    System.err.println(voxelSql.toString());
    
    if(!notWhereSql.equals("")){
        notWhereSql=trimLogic(notWhereSql.trim());
    }
    if(!whereSql.equals(""))
        whereSql=trimLogic(whereSql.trim())+")";

    if(!whereSql.equals("")) {
      sql=sql+"e.paper_id || ' ' || e.experiment_id in ("+subCommon+tableSql+" where "+whereSql+") ";
      finalSql=finalSql+sql;
    }

    if( !notWhereSql.equals("") || !notCriteriaSql.equals("") ) {
      if(!notWhereSql.equals("")) {
        notSql=notSql+"("+notWhereSql+notTableSql;
        if(notCriteriaSql.trim().indexOf("select")!=0)
            notSql=notSql+" where "+notCriteriaSql+") ";
        else
            notSql=notSql+" "+notCriteriaSql+") ";
      }else {
        notSql=notSql+"("+notCriteriaSql+")";
      }
      if(!whereSql.equals(""))
          finalSql=finalSql+" AND ";
      finalSql=finalSql+notCommon+" "+notSql;
    }
    
    //Handle voxel_tbl
    String v=voxelSql.toString();
    if(v.substring(v.length()-5).equals(" AND "))
      v=v.substring(0,v.length()-5);
    if(v.substring(v.length()-4).equals(" OR "))
      v=v.substring(0,v.length()-4);
    if( !v.equals("select distinct e.paper_id || ' ' || e.experiment_id from voxel_tbl e where ") && !finalSql.equals("") )
      return v+" intersect "+all+finalSql+" order by 1";
    else if( v.equals("select distinct e.paper_id || ' ' || e.experiment_id from voxel_tbl e where ") && !finalSql.equals("") )
      return all+finalSql+" order by 1";
    else 
      return v;
  }
  
  private String getFinalLogic(String s){
      if(s.endsWith("AND") || s.endsWith("AND )"))
          return "AND";
      return "OR";
  }

  private String trimLogic(String s){
    //strip off leading logic
    if(s.startsWith("AND"))
      return s.substring(3);
    else if(s.startsWith("OR"))
      return s.substring(2);
    else if(s.startsWith("AND NOT"))
      return s.substring(7);
    else if(s.startsWith("OR NOT"))
      return s.substring(6);
    else if(s.startsWith("NOT"))
      return s.substring(3);
    else if(s.startsWith("where"))
      return s.substring(5);
    //strip off trailing logic
    else if(s.endsWith("AND"))
      return s.substring(0,s.length()-3);
    else if(s.endsWith("OR"))
      return s.substring(0,s.length()-2);
    else if(s.endsWith("AND NOT"))
      return s.substring(0,s.length()-7);
    else if(s.endsWith("OR NOT"))
      return s.substring(0,s.length()-6);
    else if(s.endsWith("NOT"))
      return s.substring(0,s.length()-3);
    else if(s.endsWith("where"))
      return s.substring(0,s.length()-5);

    return s;
  }

  private void dumpSearchElementLogic(){
    for(int i=0;i<searchElements.size();i++){
        SearchElement se=(SearchElement)searchElements.get(i);
        System.err.println((i+1)+" "+se.getLogic());
    }
  }
  
  private String fixLogic(String s){
    if( s.endsWith(" OR ") )
        return s.substring(0,s.length()-4)+") OR ";
    else if( s.endsWith(" AND ") )
        return s.substring(0,s.length()-4)+") AND ";
    else if( s.endsWith(" AND )") )
        return s.substring(0,s.length()-5)+")";
    else if( s.endsWith(" OR )") )
        return s.substring(0,s.length()-4)+")";
    else if( s.endsWith("AND NOT") )
        return s.substring(0,s.length()-7)+") AND ";
    else if( s.endsWith("OR NOT") )
        return s.substring(0,s.length()-6)+") OR ";
    else if( s.endsWith("NOT") )
        return s.substring(0,s.length()-3);
    else if( s.endsWith("where") )
        return s.substring(0,s.length()-5);
    
    return s;
  }
  
  private boolean allConditionFields(String prevT, String prevF, String nextT, String nextF){
    if( (prevF.equals("MODALITY") || prevF.equals("TYPE") ||
        prevF.equals("INSTRUCTION") || (prevF.equals("NAME") && prevT.indexOf("EXTERNAL_VARIABLE")>-1 ) ) 
        && (nextF.equals("MODALITY") || nextF.equals("TYPE") || 
        nextF.equals("INSTRUCTION") || (nextF.equals("NAME") && nextT.indexOf("EXTERNAL_VARIABLE")>-1 ) ) )
        return true;
    return false;
  }
}
