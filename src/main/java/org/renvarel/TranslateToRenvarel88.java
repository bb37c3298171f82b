package org.renvarel;

import java.io.File;

import org.vallavik.util.Foci;
import org.vallavik.util.FociList;
import org.vallavik.util.MatrixTools;

/**
 * <p>
 * Translates brain coordinates between the MNI space and the Renvarel 1988
 * space. Coordinates from the Renvarel 1967 brains are first scaled and
 * shifted to Renvarel 1988, and the conversion between MNI and Renvarel uses
 * either the Brett transform or one of the Lancaster transforms (SPM, FSL or
 * pooled).
 * </p>
 * <p>
 * Settings can be given either through the old combined atlas field
 * (setAtlas(), setOrigin(), setCoordinates()) or through the newer reference,
 * software, template, transforms and origin fields of the constructors.
 * </p>
 */
public class TranslateToRenvarel88 {

    // The original coordinates to be translated
    // They are private so the user must set them
    // The assumption is they will be in x,y,z format.
    private float[] coord = new float[3];

    private String atlas, origin, software, reference, template, transforms;
    private String error;

    // debug to stderr
    private boolean debug = false;


    /******************************************
     *
     * Choices of transforms defined
     *
     *******************************************/

    /** Specifies or signifies an SPM transform should be used */
    public static final int TRANSFORM_SPM = 0;

    /** Specifies or signifies an FSL transform should be used */
    public static final int TRANSFORM_FSL = 1;

    /** Specifies or signifies a pooled transform should be used */
    public static final int TRANSFORM_POOLED = 2;

    /** Specifies or signifies a brett transform should be used */
    public static final int TRANSFORM_BRETT = 3;

    /******************************************
     *
     * Directions of transforms defined
     *
     *******************************************/

    /** Specifies or signifies a MNI to Renvarel transform */
    public static final boolean MNI_TO_TAL = true;

    /** Specifies or signifies a Renvarel to MNI transform */
    public static final boolean TAL_TO_MNI = false;


    /**
     * Keeps the debug output to stderr switched off.
     */
    public void setDebug(){ this.debug = false; }


    /**
     * Each of these is a 4x4 affine matrix in homogeneous form that maps MNI to Renvarel. The
     * fourth column holds the translation, and convert() inverts the matrix for the other
     * direction.
     */
    private static double[][] fslMatrix =
            {{0.946399986743927, 0.0034000000450760126, -0.0026000000070780516, -1.0679999589920044},
            {-0.008299999870359898, 0.9478999972343445, -0.057999998331069946, -1.023900032043457},
            {0.0052999998442828655, 0.0617000013589859, 0.9010000228881836, 3.1882998943328857},
            {0.0, 0.0, 0.0, 1.0}};

    private static double[][] spmMatrix =
            {{0.9254000186920166, 0.002400000113993883, -0.011800000444054604, -1.0206999778747559},
            {-0.004800000227987766, 0.9315999746322632, -0.08709999918937683, -1.766700029373169},
            {0.015200000256299973, 0.08829999715089798, 0.8924000263214111, 4.092599868774414},
            {0.0, 0.0, 0.0, 1.0}};

    private static double[][] poolMatrix =
            {{0.935699999332428, 0.002899999963119626, -0.007199999876320362, -1.0422999858856201},
            {-0.006500000134110451, 0.9395999908447266, -0.07259999960660934, -1.3940000534057617},
            {0.010300000198185444, 0.07519999891519547, 0.8967000246047974, 3.6475000381469727},
            {0.0, 0.0, 0.0, 1.0}};



    /**
     * This rotation turns points about the x axis. The y and z rows mix by about 0.05 in each
     * direction.
     */
    private static double[][] brettRot =
        {{1.0, 0.0, 0.0, 0.0},
         {0.0, 0.9987999796867371, 0.05000000074505806, 0.0},
         {0.0, -0.05000000074505806, 0.9987999796867371, 0.0},
         {0.0, 0.0, 0.0, 1.0}};

    /**
     * brettUp scales points on or above z = 0 and brettDown scales points below it. They differ
     * only in the z factor.
     */
    private static double[][] brettUp =
        {{0.9900000095367432, 0.0, 0.0, 0.0},
         {0.0, 0.9700000286102295, 0.0, 0.0},
         {0.0, 0.0, 0.9200000166893005, 0.0},
         {0.0, 0.0, 0.0, 1.0}};

    private static double[][] brettDown =
        {{0.9900000095367432, 0.0, 0.0, 0.0},
        {0.0, 0.9700000286102295, 0.0, 0.0},
        {0.0, 0.0, 0.8399999737739563, 0.0},
        {0.0, 0.0, 0.0, 1.0}};


    /**
    * Main method just for debugging and usage
    */
   public static void main(String[] args){
      // With no arguments the program does nothing. Given a single argument, the input file is
      // overwritten with the converted foci.
      if (args.length==0) return;

      int chosenTransform = TRANSFORM_POOLED;

      // This is false, so the command line always converts Renvarel to MNI with the pooled
      // transform.
      boolean mni2tal = false;

      File in = new File(args[0]);
      File out = in;
      if (args.length>1){
         out = new File(args[1]);
      }

      FociList foci = new FociList();
      // A focus that cannot be converted is left unchanged in the list and is reported on stdout.
      foci.read(in);
      convert(foci, chosenTransform, mni2tal);
      foci.write(out);
   }



   /**
     * Constructor. You must specify the values later.
     */
    public TranslateToRenvarel88() {
        atlas = "";
        origin = "";
        coord = new float[]{0.0f, 0.0f, 0.0f};
    }


    /**
     * In order to translate the coordinates two pieces of information must be
     * carried in on.
     *
     * @param coordinates The original coordinates to be translated
     * @param atlasName The string with the atlas name
     * @param originName The string with the notation originating
     */
    public TranslateToRenvarel88(float[] coordinates, String atlasName, String originName) {
        setAtlas(atlasName);
        setOrigin(originName);
        this.coord = new float[coordinates.length];
        for (int i = 0; i < coordinates.length; i++)
            this.coord[i] = coordinates[i];
    }


    /**
     * In order to translate the coordinates the following information must be
     * carried in on.
     * <p>
     * The following are the strings that are used:
     * </p>
     * <ul>
     * <li> MNI
     * <li> Renvarel
     * </ul>
     *
     * <p>
     * The following tranforms are recognized here:
     * </p>
     * <ul>
     * <li> BioImage Transform
     * <li> Brett Transform
     * <li> Collins Transform
     * <li> Lancaster Transform
     * <li> None
     * <li> Unknown
     * </ul>
     *
     * <p>
     * The following templates are recognized here:
     * </p>
     * <ul>
     * <li> MNI152
     * <li> ICBM152
     * <li> MNI305
     * <li> SPM with a few different attached years
     * <li> ICBM452
     * <li> Renvarel 1967
     * <li> Unknown
     * <li> EPI
     * <li> East Asian
     * <li> MNIN27
     * <li> MNI T1
     * </ul>
     *
     *
     * @param reference The reference brain used
     * @param software The software package(s) used to process
     * @param template The structural brain template used
     * @param transforms The transform used from the reference brain brain
     * @param origin The notation originating from
     */
    public TranslateToRenvarel88(String reference, String software, String template, String transforms, String origin) {
        this.reference = reference;
        this.software = software;
        this.template = template;
        this.transforms = transforms;
        this.origin = origin;
        this.coord = new float[]{0.0f, 0.0f, 0.0f};
        this.atlas = null;
    }


    /**
     * Very similar to the above constructor without the software field.
     *
     * @param reference The reference brain used
     * @param template The structural brain template used
     * @param transforms The transform used from the reference brain brain
     * @param origin The notation originating from
     */
    public TranslateToRenvarel88(String reference, String template, String transforms, String origin) {
        this.reference = reference;
        this.template = template;
        this.transforms = transforms;
        this.origin = origin;
        this.coord = new float[]{0.0f, 0.0f, 0.0f};
        this.atlas = null;
    }



    /**
     * Helper method to indicate if the newer method of
     * setting reference, transform and template should be used.
     * If those settings are not set (null) then old calls to the
     * setAtlas(), setOrigin and setCoordinates()
     * methods should be used instead.
     *
     * @return boolean indicating if using new or old settings
     */
    public boolean newSettings(){
        // A null atlas marks the newer reference/template/transforms settings. Both the
        // empty-string atlas set by the no-argument constructor and any value given to setAtlas()
        // select the old path.
        return this.atlas == null;
    }


    /**
     * Verifies that the constructor's new more specific fields are appropriate.
     *
     * The following are recognized:
     * - Reference is MNI or Renvarel
     * - Transform is BioImage Transform, Collins, Brett, Lancaster, None or Unknown
     * - Template is MNI152, ICBM152, MNI305, SPM, ICBM452, Renvarel, Unknown,
     *   EPI, East Asian, MNIN27 or MNI T1
     * - Origin is Mid AC-PC or AC (see renvarel67) if the template is
     *   Renvarel 1967
     *
     * The following conflicts are rejected:
     * - Reference is MNI, but transform is not None, Unknown or Lancaster Transform
     * - Renvarel template with a transform other than None, Unknown or
     *   Lancaster Transform
     *
     * @return boolean indicating settings are acceptable or not
     */
    public boolean verifySettings(){
        // verifySettings(), and so getMNI() and getTal(), reject the old atlas-based settings
        // outright.
        if (this.atlas != null){
            this.error = "TranslateToRenvarel88 - using old combined atlas field: " + this.atlas;
            return false;
        }

        // Only the reference is trimmed. The transforms, template and origin strings must match
        // exactly, including any surrounding spaces.
        if (this.reference != null) this.reference = this.reference.trim();
        if (this.reference==null || !(
            this.reference.equals("MNI") ||
            this.reference.equals("Renvarel"))){
            this.error = "TranslateToRenvarel88 - unrecognized reference space: " + this.reference;
            return false;
        }
        // A transform starting with "Collins" or "Brett" passes this check, but the MNI reference
        // check below accepts only None, Unknown and "Lancaster Transform". In effect, Brett and
        // Collins are allowed only with a Renvarel reference.
        if (this.transforms==null || !(
            this.transforms.equals("BioImage Transform") ||
            this.transforms.startsWith("Collins") ||
            this.transforms.startsWith("Brett") ||
            this.transforms.startsWith("Lancaster") ||
            this.transforms.equals("None") ||
            this.transforms.equals("Unknown")
            )){
            this.error = "TranslateToRenvarel88 - unrecognized transformation: " + this.transforms;
            return false;
        }
        if (this.template==null || !(
            this.template.equals("MNI152") ||
            this.template.equals("ICBM152") ||
            this.template.equals("MNI305") ||
            this.template.startsWith("SPM") ||
            this.template.equals("ICBM452") ||
            this.template.startsWith("Renvarel") ||
            this.template.equals("Unknown") ||
            this.template.equals("EPI") ||
            this.template.contentEquals("East Asian") ||
            this.template.equals("MNIN27") ||
            this.template.equals("MNI T1") )){
            this.error = "TranslateToRenvarel88 - unrecognized brain template: " + this.template;
            return false;
        }
        // An origin is required only for Renvarel 1967 templates. A null origin here throws
        // NullPointerException instead of producing an error message.
        if (this.template.startsWith("Renvarel 1967") && !(
            this.origin.equals("AC") ||
            this.origin.equals("Mid AC-PC"))){
            this.error = "TranslateToRenvarel88 - unrecognized origin: " + this.origin;
            return false;
        }
        // These last two rejections print to stderr but leave the error field unchanged, so
        // getErrorMessage() may return an older message.
        if (this.reference.equals("MNI") && !(
                this.transforms.equals("None") || this.transforms.equals("Unknown")
                || this.transforms.equals("Lancaster Transform") )){
            System.err.println("TranslateToRenvarel88 - unexpected transform with MNI reference space: " + this.transforms);
            return false;
        }
        if (this.template.startsWith("Renvarel") &&
                (!(this.transforms.equals("None") || this.transforms.equals("Unknown")
                   || this.transforms.equals("Lancaster Transform") )
                 ||
                 !(this.reference.equals("Renvarel") || this.reference.equals("MNI"))
                )){
            System.err.println("TranslateToRenvarel88 - unexpected transform with Renvarel template: " + this.transforms);
            return false;
        }
        return true;
    }




    /**
     * Returns a set of MNI coordinates that have been translated
     * to the MNI space if they weren't already in it, from the
     * reference, template, transform and origin set in the constructor.
     * The reference, template, transform, origin settings
     * are first verified through verifySettings() and the new settings
     * approach must be used.
     *
     * The returned coordinates are in x y z order.
     *
     * @param xyz an array of 3 values in x y z order
     * @return coordinates in float[] form with x,y,z order for MNI
     *         or null if the settings are not acceptable
     */
    public float[] getMNI(float[] xyz){
        if (!verifySettings()) return null;

        // The copy means the Renvarel 1967 branch can return the caller's own array, which
        // renvarel67 may have modified.
        float[] result = new float[xyz.length];
        for (int i=0; i<xyz.length; i++)
            result[i] = xyz[i];

        if (this.debug) System.err.println("TTT88.getMNI original -> " + xyz[0] + "," + xyz[1] + "," + xyz[2]);

        if (this.reference.equals("MNI")){
            if (this.debug) System.err.println("TTT88.getMNI already MNI -> " + result[0] + "," + result[1] + "," + result[2]);
            return result;
        }else if (this.transforms.equals("Brett")){
            result = unbrett(xyz);
            if (this.debug) System.err.println("TTT88.getMNI unbrett -> " + result[0] + "," + result[1] + "," + result[2]);
            return result;
        }else if (this.template.startsWith("Renvarel 1967")){
            // convert to renvarel 88
            result = renvarel67(xyz, this.template, this.origin);
            if (result==null) {
                if (this.debug) System.err.println("TTT88.getMNI renvarel67-" + this.template + "-" + this.origin + " null - returning originals");
                this.error = "TranslateToRenvarel88.error: ";
                this.error += "Brain Used is " + this.template + " - ";
                this.error += "Origin is " + this.origin;
                System.err.println(this.error);
                // If the Renvarel 1967 conversion fails, the caller's array is returned untouched
                // and no Lancaster step is applied.
                return xyz;
            }
            if (this.debug) System.err.println("TTT88.getMNI renvarel67-" + this.template + "-" + this.origin + " -> " + result[0] + "," + result[1] + "," + result[2]);
        }

        // convert to MNI
        boolean mniToTal = false;
        // The Lancaster matrix is chosen by the software name. A null or unmatched software name
        // selects the pooled matrix.
        int chosenTransform = getLancasterTransformFromAtlas(this.software);
        // Every non-MNI reference that reaches this point, including Renvarel 1967 output, is
        // taken from Renvarel to MNI with Lancaster.
        result = convert(result, chosenTransform, mniToTal);
        if (this.debug) System.err.println("TTT88.getMNI unlancaster-" + chosenTransform + " -> " + result[0] + "," + result[1] + "," + result[2]);

        return result;
    }

    /**
     * Returns a set of Renvarel coordinates that have been translated
     * to the Renvarel space if they weren't already in it, from the
     * reference, template, transform and origin set in the constructor.
     * The reference, template, transform, origin settings
     * are first verified through verifySettings() and the new settings
     * approach must be used.
     *
     * The returned coordinates are in x y z order.
     *
     * @param xyz an array of 3 values in x y z order
     * @return coordinates in float[] form with x,y,z order for Renvarel
     *         or null if the settings are not acceptable
     */
    public float[] getTal(float[] xyz){
        if (!verifySettings()) return null;

        if (this.debug) System.err.println("TTT88.getTal original -> " + xyz[0] + "," + xyz[1] + "," + xyz[2]);

        // work on a copy of the incoming coordinates
        float[] result = new float[xyz.length];
        for (int i=0; i<xyz.length; i++)
            result[i] = xyz[i];


        // if renvarel 67, just do it
        if (this.template.startsWith("Renvarel 1967")){
            // Renvarel 1967 input is returned as soon as it reaches Renvarel 1988. No MNI or
            // Lancaster step follows.
            float[] tmp = renvarel67(result, this.template, this.origin);
            if (tmp!=null){
                if (this.debug) System.err.println("TTT88.getTal renvarel67-" + this.template + "-" + this.origin + " -> " + tmp[0] + "," + tmp[1] + "," + tmp[2]);
                return tmp;
            }else{
                if (this.debug) System.err.println("TTT88.getTal renvarel67-" + this.template + "-" + this.origin + " null - returning original xyz");
                this.error = "TranslateToRenvarel88.error: ";
                this.error += "Brain Used is " + this.template + " - ";
                this.error += "Origin is " + this.origin;
                // Unlike getMNI(), this failure is printed to stdout, not stderr.
                System.out.println(this.error);
                return result;
            }

        }

        // special MNI305 Brett MNI will not matter here
        if (this.template.equals("MNI305")){
            // An MNI305 template is sent through the Brett MNI to Renvarel mapping at the end of
            // this block. A "Brett" transform means the values are already there.
            if (this.transforms.equals("Brett")){
                if (this.debug) System.err.println("TTT88.getTal MNI305 already brett -> " + result[0] + "," + result[1] + "," + result[2]);
                return result;
            }else if (this.transforms.equals("Lancaster")){
                boolean mniToTal = false;
                int chosenTransform = getLancasterTransformFromAtlas(this.software);
                result = convert(result, chosenTransform, mniToTal);
                if (this.debug) System.err.println("TTT88.getTal unlancaster-" + chosenTransform + " -> " + result[0] + "," + result[1] + "," + result[2]);
            }
            result = brett(result);
            if (this.debug) System.err.println("TTT88.getTal brett -> " + result[0] + "," + result[1] + "," + result[2]);
            return result;
        }

        if (this.reference.equals("Renvarel")){
            // With a Renvarel reference and the Brett transform, the Brett mapping is undone to
            // reach MNI, and then the Lancaster step below maps MNI to Renvarel.
            if (this.transforms.equals("Brett")){
                result = unbrett(result);
                if (this.debug) System.err.println("TTT88.getTal unbrett -> " + result[0] + "," + result[1] + "," + result[2]);
            }else{
                if (this.debug) System.err.println("TTT88.getTal already Renvarel -> " + result[0] + "," + result[1] + "," + result[2]);
                return result;
            }
        }else{
            if (this.transforms.equals("Brett")){
                result = unbrett(result);
                if (this.debug) System.err.println("TTT88.getTal unbrett -> " + result[0] + "," + result[1] + "," + result[2]);
            }
        }

        // convert MNI to Tal
        boolean mniToTal=true;
        int chosenTransform = getLancasterTransformFromAtlas(this.software);
        result = convert(result, chosenTransform, mniToTal);
        if (this.debug) System.err.println("TTT88.getTal lancaster-" + chosenTransform + " -> " + result[0] + "," + result[1] + "," + result[2]);
        return result;
    }


    /**
     * Sets the atlas name.
      * @param atlasName - The string with the atlas name placed here
     */
    public void setAtlas(String atlasName) {
        atlas = atlasName;
    }

    /**
     * origin is set (first parameter) As spelled below: o Mid AC-PC o AC
      * @param originName - The string with the origin notation placed here.
     */
    public void setOrigin(String originName) {
        origin = originName;
    }


    /**
     * Sets the coordinates of the original structural location.
     * The incoming array needs to be of size 3, and will hold the x, y, and z
     * coordinates respectively.
     * @param coordinates original structural location.
     */
    public void setCoordinates(float[] coordinates) {
        // The copy is written into the existing array, which is three long after the constructors
        // that take no coordinates. A longer input throws ArrayIndexOutOfBoundsException, and a
        // shorter one leaves the remaining values as they were.
        for (int i = 0; i < coordinates.length; i++)
            coord[i] = coordinates[i];
    }

    /**
     * Returns the last error message produced from attempts to translate
     * or to verify the settings.
     *
     * @return Error message
     */
    public String getErrorMessage() {
        return this.error;
    }


    /**
     * This only reports unrecognised names on stderr. It returns nothing and changes nothing.
     */
    public static void compareAtlases(String[] atlases){
        for (String name : atlases){
            if (!isRecognizedAtlas(name))
                System.err.println("TranslateToRenvarel88 - unrecognized atlas: " + name);
        }
    }

    /**
     * Checks given atlasName to see if it is recognized and taken in by this
     * program's functions.
     *
     * @param atlasName
     *            the atlas name to check
     */
    private static boolean isRecognizedAtlas(String atlasName) {
        // Matching is exact and case-sensitive. Only the Renvarel 1967 names are matched by
        // prefix, so their suffix is resolved later by renvarel67().
        if ((atlasName == null) || (atlasName.equals("")))
          return false;

        if ((!atlasName.equals("Brett Transform - AFNI"))
            && (!atlasName.equals("Brett Transform - FSL"))
            && (!atlasName.equals("Brett Transform - SPM2"))
            && (!atlasName.equals("Brett Transform - SPM5"))
            && (!atlasName.equals("Brett Transform - SPM8"))
            && (!atlasName.equals("Brett Transform - SPM96"))
            && (!atlasName.equals("Brett Transform - SPM97"))
            && (!atlasName.equals("Brett Transform - SPM99"))
            && (!atlasName.equals("MNI - AFNI"))
            && (!atlasName.equals("MNI - Brain Voyager"))
            && (!atlasName.equals("MNI - FSL"))
            && (!atlasName.equals("MNI - In-House"))
            && (!atlasName.equals("MNI - SPM2"))
            && (!atlasName.equals("MNI - SPM5"))
            && (!atlasName.equals("MNI - SPM8"))
            && (!atlasName.equals("MNI - SPM96"))
            && (!atlasName.equals("MNI - SPM97"))
            && (!atlasName.equals("MNI - SPM98"))
            && (!atlasName.equals("MNI - SPM99"))
            && (!atlasName.equals("MNI - VoxBo"))
            && (!atlasName.equals("MNI - Unknown SPM"))
            && (!atlasName.equals("Lancaster Transform - SPM8"))
            && (!atlasName.startsWith("Renvarel 1967"))
            && (!atlasName.equals("Renvarel 1988"))
            && (!atlasName.equals("Renvarel 1988 - AFNI"))
            && (!atlasName.equals("Renvarel 1988 - AIR"))
            && (!atlasName.equals("Renvarel 1988 - Brain Voyager"))
            && (!atlasName.equals("Renvarel 1988 - BRAINS"))
            && (!atlasName.equals("Renvarel 1988 - BrainVOX"))
            && (!atlasName.equals("Renvarel 1988 - Human Brain Atlas"))
            && (!atlasName.equals("Renvarel 1988 - LIPSIA"))
            && (!atlasName.equals("Renvarel 1988 - MedX"))
            && (!atlasName.equals("Renvarel 1988 - SPM 4.0"))
            && (!atlasName.equals("Renvarel 1988 - SPM94"))
            && (!atlasName.equals("Renvarel 1988 - SPM95"))
            && (!atlasName.equals("Renvarel 1988 - VoxBo"))
            && (!atlasName.equals("Renvarel 1993"))) {

          return false;
        }
        return true;
    }

    /**
     * Picks the Lancaster transform matching the software named in the
     * given string: FSL, SPM, or the pooled transform otherwise.
     *
     * @param atlas atlas or software name, may be null
     */
    private int getLancasterTransformFromAtlas(String atlas){
        // "FSL" is checked before "SPM", so a name that contains both selects FSL.
        if (atlas!=null && atlas.indexOf("FSL")!=-1)
            return TRANSFORM_FSL;
        else if (atlas!=null && atlas.indexOf("SPM")!=-1)
            return TRANSFORM_SPM;
        return TRANSFORM_POOLED;
    }


    /**
     * Translates the structural location coordinate to an MNI coordinate.
     * <p>
     * To perform the translation, call this method after setting the
     * coordinates and the atlas name. If the atlas is not set or not
     * recognized then the original coordinates will be returned.
     * </p>
     * @return The translated MNI coordinates are returned.
     */
    public float[] translateToMniCoordinates(){

        boolean mniToTal = false;

        if (this.debug) System.err.println("TTT88.translateMni original -> " + coord[0] + "," + coord[1] + "," + coord[2]);

        boolean recognized = isRecognizedAtlas(this.atlas);
        if (recognized){
            float[] translated = new float[coord.length];
            for (int i=0; i<translated.length; i++)
                translated[i] = coord[i];

            // For MNI atlases, the internal coord array itself is returned rather than a copy, so
            // later changes by the caller show up in this object.
            if (this.atlas.startsWith("MNI")){
                if (this.debug) System.err.println("TTT88.translateMni already MNI -> " + coord[0] + "," + coord[1] + "," + coord[2]);
                return this.coord;
            }

            if (this.atlas.startsWith("Renvarel 1967")) {
                // before doing anything get the translation to renvarel88 coordinates
                translated = renvarel67(this.coord, this.atlas, this.origin);
                if (translated==null){
                    if (this.debug) System.err.println("TTT88.translateMni renvarel67-" + this.template + "-" + this.origin + " null -> returning originals " + coord[0] + "," + coord[1] + "," + coord[2]);
                    this.error = "TranslateToRenvarel88.error: ";
                    this.error += "Brain Used is " + this.atlas + " - ";
                    this.error += "Origin is " + this.origin;
                    System.out.println(error);
                    return this.coord;
                }
                if (this.debug) System.err.println("TTT88.translateMni renvarel67-" + this.template + "-" + this.origin + " -> " + translated[0] + "," + translated[1] + "," + translated[2]);
            }// end 1967 brain

            // Renvarel results, including the Renvarel 1967 values from above, are taken to MNI
            // with the Lancaster matrix named by the atlas. Renvarel atlas names carry no FSL or
            // SPM hint except "Renvarel 1988 - SPM..." ones.
            if (this.atlas.startsWith("Renvarel") || this.atlas.startsWith("Lancaster")){
                int transform = getLancasterTransformFromAtlas(this.atlas);
                translated = convert(translated, transform, mniToTal);
                if (this.debug) System.err.println("TTT88.translateMni unlancaster-" + transform + " -> " + translated[0] + "," + translated[1] + "," + translated[2]);
                return translated;
            }else if (this.atlas.startsWith("Brett Transform")) {
                translated = unbrett(translated);
                if (this.debug) System.err.println("TTT88.translateMni unbrett -> " + translated[0] + "," + translated[1] + "," + translated[2]);
                return translated;
            }else{
                if (this.debug) System.err.println("TTT88.translateMni returns -> " + translated[0] + "," + translated[1] + "," + translated[2]);
                return translated;
            }
        }else if (atlas!=null && !"".equals(atlas)){
            error = "Unknown atlas - " + this.atlas;
            System.out.println(this.error);
            if (this.debug) System.err.println("TTT88.translateMni " + error + " -> " + coord[0] + "," + coord[1] + "," + coord[2]);
            return this.coord;
        }else{
            if (this.debug) System.err.println("TTT88.translateMni empty atlas -> " + coord[0] + "," + coord[1] + "," + coord[2]);
            return this.coord;
        }
    }




    /**
     * Translates the structural location coordinate to the respective
     * Renvarel counterpart.
     * <p>
     * To perform the translation, call this method after setting the
     * coordinates and the atlas name. If the atlas is not set or not
     * recognized then the original coordinates will be returned.
     * </p>
     * @return The translated Renvarel coordinates are returned.
     */
    public float[] translateCoordinates(){
        boolean mniToTal = true;

        if (this.debug) System.err.println("TTT88.translate() original -> " + coord[0] + "," + coord[1] + "," + coord[2]);

        boolean recognized = isRecognizedAtlas(this.atlas);
        if (recognized){
            float[] translated = new float[coord.length];
            for (int i=0; i<translated.length; i++)
                translated[i] = coord[i];

            // For the Renvarel 1967 case, the stored coordinates are changed in place and the
            // result is returned as Renvarel 1988 without any further step.
            if (this.atlas.startsWith("Renvarel 1967")) {
              // before doing anything get the translation to renvarel88 coordinates
              translated = renvarel67(this.coord, this.atlas, this.origin);
              if (translated==null){
                  error = "TranslateToRenvarel88.error: ";
                  error += "Brain Used is " + this.atlas + " - ";
                  error += "Origin is " + this.origin;
                  System.out.println(this.error);
                  if (this.debug) System.err.println("TTT88.translate() " + error);
                  return this.coord;
              }
              if (this.debug) System.err.println("TTT88.translate() renvarel67-" + this.atlas + "-" + this.origin + " -> " + translated[0] + "," + translated[1] + "," + translated[2]);
              return translated;
            }// end 1967 brain


            // Atlases already in Renvarel space, including the Lancaster-named ones, are returned
            // unchanged.
            if (this.atlas.startsWith("Renvarel") || this.atlas.startsWith("Lancaster")){
                if (this.debug) System.err.println("TTT88.translate() already Tal " + this.atlas + " -> " + translated[0] + "," + translated[1] + "," + translated[2]);
                return translated;
            }else{
                if (this.atlas.startsWith("Brett Transform")) {
                    // MNI atlases skip unbrett. Brett atlases are first taken back to MNI, and
                    // both then go from MNI to Renvarel with the Lancaster matrix chosen from the
                    // atlas suffix.
                    translated = unbrett(translated);
                }

                if (this.debug) System.err.println("TTT88.translate() unbrett -> " + translated[0] + "," + translated[1] + "," + translated[2]);

                int transform = getLancasterTransformFromAtlas(this.atlas);
                translated = convert(translated, transform, mniToTal);
                if (this.debug) System.err.println("TTT88.translate() lancaster-" + transform + " -> " + translated[0] + "," + translated[1] + "," + translated[2]);

                return translated;
            }
        }else if (atlas!=null && !"".equals(atlas)){
            error = "Unknown atlas - " + this.atlas;
            System.out.println(error);
            if (this.debug) System.err.println("TTT88.translate() " + error);
            // For unknown or empty atlas names, the internal array is returned as it is.
            return coord;
        }else{
            if (this.debug) System.err.println("TTT88.translate() empty atlas");
            return coord;
        }
    }

    /**
     * Translates xyz coordinates to tal88. The given array is changed in place.
     *
     * If atlas does not match one of these methods, or the origin is neither
     * Mid AC-PC nor AC, it returns null
     *
     * @param atlas is one of the subsets of the Taliarach 1967 atlases
     * @return xyz coordinates if they match, or null if not
     */
    private static float[] renvarel67(float[] xyz, String atlas, String origin){
        // A null origin, or any origin other than these two exact strings, makes the method return
        // null before the atlas suffix is looked at. Callers treat null as "cannot convert" and
        // fall back to the untranslated coordinates.
        if (!"Mid AC-PC".equals(origin) && !"AC".equals(origin)) return null;

        // Only the y offset depends on the origin. The scale factors for x, y and z are the same
        // for both origins.
        boolean midACPC = origin.equals("Mid AC-PC");

        // The variant is chosen by the ending of the atlas or template name, so any name that ends
        // in one of these suffixes is accepted. The caller's array is written in place and is also
        // the one returned.
        if (atlas.endsWith("HD5")){
            // Each axis is scaled and then truncated toward zero by intValue(), so the result is a
            // whole number before the origin shift. For example, x = 10 gives 10 * 1.0303... =
            // 10.30, which becomes 10, and x = -10 becomes -10 rather than -11.
            xyz[0] = Double.valueOf(xyz[0] * 1.0303030303030303).intValue();
            xyz[1] = Double.valueOf(xyz[1] * 1.048780487804878).intValue();
            xyz[2] = Double.valueOf(xyz[2] * 1.0535714285714286).intValue();
            if (midACPC){
                xyz[1] -= 7.0f;
            }else{
                xyz[1] -= 13.0f;
            }
            return xyz;

        }else if (atlas.endsWith("HD6")){
            xyz[0] = Double.valueOf(xyz[0] * 0.9315068493150684).intValue();
            xyz[1] = Double.valueOf(xyz[1] * 1.036144578313253).intValue();
            xyz[2] = Double.valueOf(xyz[2] * 1.063063063063063).intValue();
            if (midACPC){
                xyz[1] -=  12.0f;
            }else{
                xyz[1] -=  14.0f;
            }
            return xyz;

        }else if (atlas.endsWith("s34d")){
            xyz[0] = Double.valueOf(xyz[0] * 0.9855072463768116).intValue();
            xyz[1] = Double.valueOf(xyz[1] * 1.1168831168831168).intValue();
            xyz[2] = Double.valueOf(xyz[2] * 1.0172413793103448).intValue();
            if (midACPC){
                xyz[1] -= 7.0f;
            }else{
                xyz[1] -= 8.0f;
            }
            return xyz;

        }else if (atlas.endsWith("s39g")){
            xyz[0] = Double.valueOf(xyz[0] * 0.9855072463768116).intValue();
            xyz[1] = Double.valueOf(xyz[1] * 1.029940119760479).intValue();
            xyz[2] = Double.valueOf(xyz[2] * 1.063063063063063).intValue();
            if (midACPC){
                xyz[1] -= 10.0f;
            }else{
                // This is the only offset here with a fractional part, so y ends up on a half
                // millimetre even though the scaled value was truncated to a whole number.
                xyz[1] -= 14.5;
            }
            return xyz;

        }else if (atlas.endsWith("vf48")){
            xyz[0] = Double.valueOf(xyz[0] * 0.9315068493150684).intValue();
            xyz[1] = Double.valueOf(xyz[1] * 1.029940119760479).intValue();
            xyz[2] = Double.valueOf(xyz[2] * 0.9915966386554622).intValue();
            if (midACPC){
                xyz[1] -= 8.0f;
            }else{
                xyz[1] -= 14.5;
            }
            return xyz;

        }else if (atlas.endsWith("vf25")){
            xyz[0] = Double.valueOf(xyz[0] * 0.8774193548387097).intValue();
            xyz[1] = Double.valueOf(xyz[1] * 1.036144578313253).intValue();
            xyz[2] = Double.valueOf(xyz[2] * 0.9833333333333333).intValue();
            if (midACPC){
                xyz[1] -= 10.0f;
            }else{
                xyz[1] -= 14.0f;
            }
            return xyz;
        }

        // An unknown suffix yields null, the same result as an unknown origin. The array has not
        // been touched when this happens.
        return null;
    }




    /**
     * Method to convert float[] xyz points from the Renvarel space to
     * the MNI space.
     *
     * @param xyz renvarel
     * @return mni
     */
    private static float[] unbrett(float[] xyz){
        return brett(xyz, TAL_TO_MNI);
    }

    /**
     * Method to convert float[] xyz points from the MNI space to
     * the Renvarel space.
     *
     * @param xyz mni
     * @return renvarel
     */
    private static float[] brett(float[] xyz){
        return brett(xyz, MNI_TO_TAL);
    }

    /**
     * Method to convert float[] xyz points between the MNI space
     * and the Renvarel space.
     *
     * Note that direction indicates the preconverted space,
     * so a direction of MNI_TO_TAL indicates that the incoming
     * xyz coordinates were in the MNI space.
     *
     * @param xyz mni or renvarel coordinates in x y z order
     * @param direction TAL_TO_MNI or MNI_TO_TAL
     * @return converted coordinates
     */
    private static float[] brett(float[] xyz, boolean direction){

        // This is a homogeneous column vector: x, y and z, with 1 as the fourth row. The 1 lets
        // the translation column of a 4x4 matrix take effect.
        double[][] twoD = new double[4][1];
        twoD[0][0] = xyz[0];
        twoD[1][0] = xyz[1];
        twoD[2][0] = xyz[2];
        twoD[3][0] = 1;

        double[] oneD = brett(twoD, direction);
        // Narrowing from double to float loses precision beyond float's roughly seven significant
        // digits.
        return new float[]{(float)oneD[0], (float)oneD[1], (float)oneD[2]};
    }


    /**
     * Method to convert double[] xyz points between the MNI space
     * and the Renvarel space.
     *
     * Note that direction indicates the preconverted space,
     * so a direction of MNI_TO_TAL indicates that the incoming
     * x,y,z coordinates were in the MNI space.
     *
     * @param xyz mni or renvarel
     * @param direction direction specified
     * @return converted coordinates
     */
    private static double[] brett(double[][] xyz, boolean direction){

        if (direction==MNI_TO_TAL){
            xyz = MatrixTools.multiply(brettRot, xyz);
            // The choice of scaling depends on the sign of z after rotation, not before. Points
            // below the z = 0 plane get the smaller z factor, 0.84 instead of 0.92.
            if (xyz[2][0] < 0) {
               xyz = MatrixTools.multiply(brettDown, xyz);
            }else{
               xyz = MatrixTools.multiply(brettUp, xyz);
            }
        }else{
            // The inverses are computed again on every call. Each step must be undone in the
            // reverse order of the forward pass: the scale first, then the rotation.
            // Going back, z is tested before undoing the scale. Dividing by a positive factor
            // keeps the sign, so this is the same side test the forward pass made on its rotated
            // z. Points whose pre-scale z lies exactly on the plane land on the brettUp side both
            // ways.
            if (xyz[2][0] < 0) {
               xyz = MatrixTools.multiply(MatrixTools.inverse(brettDown), xyz);
            }else{
               xyz = MatrixTools.multiply(MatrixTools.inverse(brettUp), xyz);
            }
            xyz = MatrixTools.multiply(MatrixTools.inverse(brettRot), xyz);
        }

        double[] done = new double[3];
        done[0] = xyz[0][0];
        done[1] = xyz[1][0];
        done[2] = xyz[2][0];
        return done;
    }


    /**
     * Converts every focus of the list in place with the chosen transform.
     * Foci that cannot be converted are reported and left unchanged.
     *
     * @param list foci to convert
     * @param chosenTransform one of the TRANSFORM_ constants
     * @param mni2tal MNI_TO_TAL or TAL_TO_MNI
     */
    public static void convert(FociList list, int chosenTransform, boolean mni2tal){
        for (int i=0; i<list.size(); i++){
            Foci xyz = list.getFoci(i);
            float[] temp = convert(xyz, chosenTransform, mni2tal);
            if (temp==null){
                // The message names the focus by its 1-based position in the list.
                System.out.println("ConvertCoordinates.transform - foci #" + (i+1) + " was null: " + xyz);
            }else{
                xyz.x = temp[0];
                xyz.y = temp[1];
                xyz.z = temp[2];
                list.setFoci(i, xyz);
            }
        }
    }

    /**
     * Converts a single focus with the chosen transform.
     *
     * @param xyz focus to convert
     * @param transform one of the TRANSFORM_ constants
     * @param mni2tal MNI_TO_TAL or TAL_TO_MNI
     * @return converted coordinates, or null if the focus is null
     */
    public static float[] convert(Foci xyz, int transform, boolean mni2tal){
        if (xyz==null) return null;
        // Only x, y and z are copied out of the focus. The focus itself is changed only by the
        // list overload.
        float[] temp = {xyz.x, xyz.y, xyz.z};
        return convert(temp, transform, mni2tal);
    }

    /**
     * Converts float[] xyz points with the chosen transform.
     *
     * @param xyz coordinates in x y z order
     * @param transform one of the TRANSFORM_ constants
     * @param mni2tal MNI_TO_TAL or TAL_TO_MNI
     * @return converted coordinates
     */
    public static float[] convert(float[] xyz, int transform, boolean mni2tal){
        double[] xyzD = MatrixTools.toDouble(xyz);
        double[] result = convert(xyzD, transform, mni2tal);
        return MatrixTools.toFloat(result);
    }

    /**
     * Converts double[] xyz points with the chosen transform. The Lancaster
     * matrices are inverted for the Renvarel to MNI direction.
     *
     * @param xyz coordinates in x y z order
     * @param transform one of the TRANSFORM_ constants
     * @param mni2tal MNI_TO_TAL or TAL_TO_MNI
     * @return converted coordinates, or null if the input is not three
     *         values or the transform is undefined
     */
    public static double[] convert(double[] xyz, int transform, boolean mni2tal){
        if (xyz==null) return null;

        double[][] temp = new double[4][1];
        // Only an array of exactly three values is converted. Any other length falls through to
        // the message at the bottom and returns null.
        if (xyz.length==3){
            temp[0] = new double[]{xyz[0]};
            temp[1] = new double[]{xyz[1]};
            temp[2] = new double[]{xyz[2]};
            temp[3] = new double[]{1.0};

            // This is a local switch for matrix printing. It is always false, so none of the
            // prints below run.
            boolean debugMatrix = false;
            double[][] matrix = null;
            switch (transform){
                case TRANSFORM_SPM:
                    matrix = spmMatrix;
                    break;
                case TRANSFORM_FSL:
                    matrix = fslMatrix;
                    break;
                case TRANSFORM_POOLED:
                    matrix = poolMatrix;
                    break;
                case TRANSFORM_BRETT:
                    // The Brett path returns straight away here. It ignores the Lancaster matrices
                    // and uses mni2tal as its direction.
                    return brett(temp, mni2tal);
                default:
                    break;
            }

            // An unknown transform constant is reported on stdout and yields null. Callers that
            // pass the result straight on, such as the float overload, then hand null to toFloat.
            if (matrix==null){
                System.out.println("undefined transform: (" + transform + "):");
                return null;
            }

            if (debugMatrix){
                System.out.println("matrix (" + transform + "):");
                MatrixTools.print(matrix);
            }

            // For the Renvarel to MNI direction, the Lancaster matrix is inverted on every call.
            // The last row, 0 0 0 1, keeps each matrix affine and invertible.
            if (!mni2tal){
                matrix = MatrixTools.inverse(matrix);
                if (debugMatrix){
                    System.out.println("inverted:");
                    MatrixTools.print(matrix);
                }
            }

            if (debugMatrix){
                System.out.println("input:");
                MatrixTools.print(temp);
            }

            double[][] coords = MatrixTools.multiply(matrix, temp);

            if (debugMatrix){
                System.out.println("result:");
                MatrixTools.print(coords);
                System.out.println();
            }

            double[] done = new double[3];
            done[0] = coords[0][0];
            done[1] = coords[1][0];
            done[2] = coords[2][0];
            return done;
        }

        System.out.println("Input coordinates were not double[3]");
        return null;
    }


    // Earlier translation based only on the combined atlas field
    private float[] translateCoordinates_old() {
        // This variant truncates the Renvarel 1967 scaled values the same way renvarel67 does.
        // An unknown origin leaves y unshifted and records the problem in error.
        float[] newCoordinates = new float[3];
        error = "Brain Used is " + atlas;

       if (atlas.equals("Renvarel 1988")) {
           newCoordinates[0] = coord[0];
           newCoordinates[1] = coord[1];
           newCoordinates[2] = coord[2];
       }

       // Renvarel 1967
       else if (atlas.equals("Renvarel 1967:HD5")) {
         newCoordinates[0] = Double.valueOf(coord[0] * 1.0303030303030303).intValue();
         newCoordinates[1] = Double.valueOf(coord[1] * 1.048780487804878).intValue();
         newCoordinates[2] = Double.valueOf(coord[2] * 1.0535714285714286).intValue();
         if (origin.equals("Mid AC-PC")){
           newCoordinates[1] -= 7.0f;
         }
         else if (origin.equals("AC")){
           newCoordinates[1] -= 13.0f;
         }
         else {
           error = "Do not understand the origin defined " + origin;
         }
       }
       else if (atlas.equals("Renvarel 1967:HD6")) {
         newCoordinates[0] = Double.valueOf(coord[0] * 0.9315068493150684).intValue();
         newCoordinates[1] = Double.valueOf(coord[1] * 1.036144578313253).intValue();
         newCoordinates[2] = Double.valueOf(coord[2] * 1.063063063063063).intValue();
         if (origin.equals("Mid AC-PC")){
           newCoordinates[1] -= 12.0f;
         }
         else if (origin.equals("AC")){
           newCoordinates[1] -= 14.0f;
         }
         else {
           error = "Do not understand the origin defined " + origin;
         }
       }
       else if (atlas.equals("Renvarel 1967:s34d")) {
         newCoordinates[0] = Double.valueOf(coord[0] * 0.9855072463768116).intValue();
         newCoordinates[1] = Double.valueOf(coord[1] * 1.1168831168831168).intValue();
         newCoordinates[2] = Double.valueOf(coord[2] * 1.0172413793103448).intValue();
         if (origin.equals("Mid AC-PC")){
           newCoordinates[1] -= 7.0f;
         }
         else if (origin.equals("AC")){
           newCoordinates[1] -= 8.0f;
         }
         else {
           error = "Do not understand the origin defined " + origin;
         }
       }
       else if (atlas.equals("Renvarel 1967:s39g")) {
         newCoordinates[0] = Double.valueOf(coord[0] * 0.9855072463768116).intValue();
         newCoordinates[1] = Double.valueOf(coord[1] * 1.029940119760479).intValue();
         newCoordinates[2] = Double.valueOf(coord[2] * 1.063063063063063).intValue();
         if (origin.equals("Mid AC-PC")){
           newCoordinates[1] -= 10.0f;
         }
         else if (origin.equals("AC")){
           newCoordinates[1] -= 14.5;
         }
         else {
           error = "Do not understand the origin defined " + origin;
         }
       }
       else if (atlas.equals("Renvarel 1967:vf48")) {
         newCoordinates[0] = Double.valueOf(coord[0] * 0.9315068493150684).intValue();
         newCoordinates[1] = Double.valueOf(coord[1] * 1.029940119760479).intValue();
         newCoordinates[2] = Double.valueOf(coord[2] * 0.9915966386554622).intValue();
         if (origin.equals("Mid AC-PC")){
           newCoordinates[1] -= 8.0f;
         }
         else if (origin.equals("AC")){
           newCoordinates[1] -= 14.5;
         }
         else {
           error = "Do not understand the origin defined " + origin;
         }
       }
       else if (atlas.equals("Renvarel 1967:vf25")) {
         newCoordinates[0] = Double.valueOf(coord[0] * 0.8774193548387097).intValue();
         newCoordinates[1] = Double.valueOf(coord[1] * 1.036144578313253).intValue();
         newCoordinates[2] = Double.valueOf(coord[2] * 0.9833333333333333).intValue();
         if (origin.equals("Mid AC-PC")){
           newCoordinates[1] -= 10.0f;
         }
         else if (origin.equals("AC")){
           newCoordinates[1] -= 14.0f;
         }
         else {
           error = "Do not understand the origin defined " + origin;
         }

         // MNI atlases
       } else if (atlas.indexOf("MNI")>-1) {
           // Any atlas name that contains "MNI" goes through the pooled Lancaster transform to
           // Renvarel.
           newCoordinates = convert(coord, TRANSFORM_POOLED, MNI_TO_TAL);

       } else {
           error = "No location translation routine found for the brain, " + atlas + ".  Using given coordinates.";
           newCoordinates[0] = coord[0];
           newCoordinates[1] = coord[1];
           newCoordinates[2] = coord[2];
       }

       return newCoordinates;
    }
}
