/*
 * Collects the criteria of an experiment query. These are four lists (context, class, behavioral
 * domain and imaging modality), eleven contrast flags, and control and activation conditions that
 * count only once their include flag is set. to_string and to_long_string assemble the non-empty
 * parts in a fixed order joined by " AND ", taking conditions from getConditionsString and
 * contrasts from getContrastString. Each clear and is...Empty method acts on one group, while
 * isEmpty and clear_all cover all of them.
 */
package org.vallavik.local;

import java.io.Serializable;
import java.util.Vector;

public class ExperimentStatement extends GenericStatement implements Serializable
{
    public Vector Context;
    public Vector Class;
    public Vector Domain;
    public Vector Imaging;
    public boolean stim_modality, stim_type, stim_rate;
    public boolean resp_modality, resp_type, resp_rate;
    public boolean instruction, experience, extrinsic;
    public boolean session, group;
    public boolean lowLevelControl, activation;
    /**
     * These include flags decide whether lowLevelControl and activation appear at all;
     * setLowLevelControl and setActivation turn them on.
     */
    public boolean includeControl = false;
    public boolean includeActivation = false;

    public ExperimentStatement()
    {

        Context = new Vector();
        Class = new Vector();
        Domain = new Vector();
        Imaging = new Vector();
        clearContrast();
    }

  /**
   * Each non-empty part is followed by " AND \n", and the final separator's six characters are
   * then replaced by "\n". Context [a] and Domain [b] give "[Context=a ] AND \n[Behavioral
   * Domain=b ]\n", and an empty statement gives "".
   */
  public String to_string()
  {
      String tmp = "";
	  if(!Context.isEmpty())
	      tmp+=vectorToString("[Context=", Context)+" AND \n";

	  if(!Class.isEmpty())
	    tmp+=vectorToString("[Class=", Class)+" AND \n";

	  if(includeControl || includeActivation)
	    tmp+=getConditionsString() + " AND \n";

	  if(!isContrastEmpty())
	      tmp+=getContrastString() + " AND \n";

	  if(!Domain.isEmpty())
	    tmp+=vectorToString("[Behavioral Domain=", Domain) + " AND \n";

	  if(!Imaging.isEmpty())
		tmp+=vectorToString("[Imaging Modality=", Imaging) + " AND \n";


	  if(tmp.endsWith(" AND \n"))
	    tmp = tmp.substring(0, tmp.length()-6)+"\n";

	  return (tmp);
  }



  /**
   * Relies on each helper returning "" for an empty part and uses " AND " without line breaks.
   * Imaging comes last and is added without a separator. Any trailing " AND " left by an earlier
   * part is trimmed, so a statement holding only Class [p] gives "[Class=p ]".
   */
  public String to_long_string()
  {
    String total = "";
    String tmp = vectorToString("[Context=", Context);
    if(tmp.length()>0)
      total+=tmp+" AND ";
    tmp = vectorToString("[Class=", Class);
    if(tmp.length()>0)
      total+=tmp+" AND ";
    tmp = getConditionsString();
    if(tmp.length()>0)
      total+=tmp+" AND ";
    tmp = getContrastString();
    if(tmp.length()>0)
      total+=tmp+" AND ";
    tmp = vectorToString("[Behavioral Domain=", Domain);
    if(tmp.length()>0)
      total+=tmp+" AND ";
    tmp = vectorToString("[Imaging Modality=", Imaging);
    if(tmp.length()>0)
      total+=tmp;

    if(total.endsWith(" AND "))
      total = total.substring(0, total.length()-5);

    return (total);
  }

  /**
   * In each nested if the else belongs to the inner test, so a set include flag always adds one of
   * its two labels. Every label is added with " AND ", then the last five characters are replaced
   * by "] ". For example, lowLevelControl true and activation false give "[Conditions=Low Level
   * Control AND Deactivation] ".
   */
  public String getConditionsString()
  {
    if(!includeControl && !includeActivation)
      return "";
    String tmp = "[Conditions=";

    if(includeControl)
      if(lowLevelControl)
        tmp += "Low Level Control AND ";
      else
        tmp += "High Level Control AND ";
    if(includeActivation)
      if(activation)
        tmp += "Activation AND ";
      else
        tmp += "Deactivation AND ";

    tmp = tmp.substring(0, tmp.length()-5)+"] ";

    return tmp;
  }

  public String getContrastString()
  {
    if(isContrastEmpty())
      return "";

    // count starts at the number of set flags, and each label decrements it so that " OR " is
    // added only while more labels follow. With stim_type and group set, the result is "[Contrast=
    // Stimulus type OR Based on Group]". Labels always appear in this fixed order, whatever order
    // the flags were set in.
    int count = 0;
    if(stim_modality) count++;
    if(stim_type) count++;
    if(stim_rate) count++;
    if(resp_modality) count++;
    if(resp_type) count++;
    if(resp_rate) count++;
    if(instruction) count++;
    if(extrinsic) count++;
    if(experience) count++;
    if(session) count++;
    if(group) count++;

    String tmp = "[Contrast= ";
    String sep = " OR ";
    if(stim_modality) {tmp+="Stimulus modality"; if(--count>0) tmp+=sep;}
    if(stim_type) {tmp+="Stimulus type"; if(--count>0) tmp+=sep;}
    if(stim_rate) {tmp+="Stimulus rate"; if(--count>0) tmp+=sep;}
    if(resp_modality) {tmp+="Response modality"; if(--count>0) tmp+=sep;}
    if(resp_type) {tmp+="Response type"; if(--count>0) tmp+=sep;}
    if(resp_rate) {tmp+="Response rate"; if(--count>0) tmp+=sep;}
    if(instruction) {tmp+="Instruction"; if(--count>0) tmp+=sep;}
    if(extrinsic) {tmp+="External Variable"; if(--count>0) tmp+=sep;}
    if(experience) {tmp+="Experience Based"; if(--count>0) tmp+=sep;}
    if(session) {tmp+="Based on Session"; if(--count>0) tmp+=sep;}
    if(group) {tmp+="Based on Group"; if(--count>0) tmp+=sep;}
    tmp+="]";

    return tmp;
  }

  public void clearContext()
  {
    Context.removeAllElements();
  }
  public void clearParadigm()
  {
    Class.removeAllElements();
  }
  public void clearBehavior()
  {
    Domain.removeAllElements();
  }
  public void clearModality()
  {
    Imaging.removeAllElements();
  }
  public void clearContrast()
  {
    stim_modality = false;
    stim_type = false;
    stim_rate = false;
    resp_modality = false;
    resp_type = false;
    resp_rate = false;
    instruction = false;
    extrinsic = false;
    experience = false;
    session = false;
    group = false;
  }
  /**
   * Only the include flag is reset; activation keeps its value but is ignored until setActivation
   * is called again.
   */
  public void clearActivation()
  {
      includeActivation=false;
  }
  public void clearControl()
  {
      includeControl=false;
  }
  public void clearCondition()
  {
      includeControl=false;
      includeActivation=false;
  }

  public boolean isContextEmpty()
  {
    return Context.isEmpty();
  }
  public boolean isParadigmEmpty()
  {
    return Class.isEmpty();
  }
  public boolean isBehaviorEmpty()
  {
    return Domain.isEmpty();
  }
  public boolean isModalityEmpty()
  {
    return Imaging.isEmpty();
  }
  public boolean isContrastEmpty()
  {
    return !stim_modality && !stim_type && !stim_rate &&
           !resp_modality && !resp_type && !resp_rate &&
           !instruction && !extrinsic && !experience &&
           !session && !group;
  }
  public boolean isConditionEmpty()
  {
    return !includeControl && !includeActivation;
  }
  public boolean isEmpty()
  {
    return isContextEmpty() && isParadigmEmpty() && isConditionEmpty() &&
           isBehaviorEmpty() && isContrastEmpty() && isModalityEmpty();
  }


  public void addContext(Object stm)
  {
    Context.addElement(stm);
  }
  public void addParadigm(Object rsp)
  {
    Class.addElement(rsp);
  }
  public void addBehavior(Object rsp)
  {
    Domain.addElement(rsp);
  }
  public void addModality(Object img)
  {
    Imaging.addElement(img);
  }

  /**
   * Setting either value also switches the control condition on, and only clearControl,
   * clearCondition or clear_all switch it off again.
   */
  public void setLowLevelControl(boolean lowLevel)
  {
      lowLevelControl = lowLevel;
      includeControl = true;
  }

  public void setActivation(boolean activate)
  {
      activation = activate;
      includeActivation = true;
  }

  /**
   * lowLevelControl and activation keep their values here but stay hidden until an include flag is
   * set again.
   */
  public void clear_all()
  {
    Class.removeAllElements();
    Domain.removeAllElements();
    Context.removeAllElements();
    Imaging.removeAllElements();
    clearContrast();
    clearCondition();
  }
}
