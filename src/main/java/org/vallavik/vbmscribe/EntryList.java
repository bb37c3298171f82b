/*
 * Holds the fixed choice lists for a study record as string arrays, one array per field, in a
 * single serializable object. Most arrays are filled in here from literals; eight (editors,
 * viewers, keywords, capsuleDescription, country, modality, tracer, conventionalName) start null
 * and stay so unless code elsewhere assigns them. Every field is package-private and every array
 * is mutable, so any code in the package holding an instance can change entries, and every other
 * holder of that instance sees the change. Because the class is Serializable, Java object streams
 * write and read its fields whole.
 */
package org.vallavik.vbmscribe;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java computes one from the class shape, so adding, removing
 * or retyping a field makes streams written before the change fail to load with
 * InvalidClassException. When an instance is read back, these field initializers do not run,
 * because the nearest non-serializable superclass is Object; every array comes from the stream, so
 * edits to the literals below reach only newly constructed instances.
 */
public class EntryList implements Serializable {

	/**
	 * Saved and restored with the other fields, so a stream written earlier brings back the value
	 * it held then, not this initializer.
	 */
	int version = 1;
	/**
	 * This and the next seven arrays have no initializer and are null until assigned, so code
	 * reading their length or entries must check for null first.
	 */
	String[] editors;
	String[] viewers;
	String[] keywords;
	String[] capsuleDescription;
	String[] country;
	String[] modality;
	String[] tracer;
	String[] measurementVariable = {
			"BOLD",
			"CBF",
			"CBV",
			"CMRGlu",
			"CMR O2",
			"Electrical potentials"};
	String[] conventionalName;
	/**
	 * Follows a layout shared by several lists here (response, instruction, externalVariable,
	 * stimulusSubtype, language): "Unknown" at index 0, then "None" where present, then the sorted
	 * choices, with "Other" last.
	 */
	String[] stimulusModality = {
			"Unknown",
			"None",
			"Auditory",
			"Electromagnetic",
			"Gustatory",
			"Olfactory",
			"Substance",
			"Tactile",
			"Visual",
			"Other"
	};
	String[] stimulusType = {
			"Abstracts",
			"Objects",
			"Words"
	};
	String[] response = {
			"Unknown",
			"None",
			"Arm",
			"Autonomic",
			"Foot",
			"Hand",
			"Leg",
			"Ocular",
			"Oral/Facial",
			"Speech",
			"Trunkal",
			"Other"
	};
	/**
	 * Each of these six names has a matching minorEffect array below (Cognition to
	 * minorEffectCognition, and so on); the pairing exists only in the names, since nothing here
	 * indexes one list by the other, so renaming or reordering an entry needs the matching array
	 * checked by hand.
	 */
	String[] majorBehavioralEffect = {
			"Cognition",
			"Action",
			"Perception",
			"Emotion",
			"Autonomic",
			"Interoception"
	};
	/**
	 * Language and Memory here share names with languageSubList and memorySubList further down,
	 * again linked by name only.
	 */
	String[] minorEffectCognition = {
			"Attention",
			"Language",
			"Memory",
			"Music",
			"Reasoning",
			"Soma",
			"Space",
			"Time"
	};
	String[] minorEffectAction = {
			"Imagination",
			"Motor Learning",
			"Observation",
			"Preparation",
			"Rest"
	};
	String[] minorEffectPerception = {
			"Audition",
			"Gustation",
			"Olfaction",
			"Somesthesis"
	};
	String[] minorEffectEmotion = {
			"Anxious",
			"Fearful",
			"Happy",
			"Sad"
	};
	String[] minorEffectAutonomic = {
			"Baroregulation",
			"Osmoregulation",
			"Sleep",
			"Thermoregulation"
	};
	String[] minorEffectInteroception = {
			"Hunger",
			"Air-Hunger",
			"Thirst",
			"Bladder"
	};
	String[] instruction = {
			"Unknown",
			"Attend",
			"Detect",
			"Discriminate",
			"Emote",
			"Encode",
			"Fixate",
			"Generate",
			"Imagine",
			"Move",
			"Passive/Rest",
			"Read",
			"Recall",
			"Recognize",
			"Speak",
			"Other"
	};
	/**
	 * Names here are short forms of the "Renvarel 1967:" entries in templateBrain, which also
	 * adds MNI305; the two lists are kept separately and are not derived from each other.
	 */
	String[] brain = {
			"Hd5",
			"Hd6",
			"s34d",
			"s39g",
			"Renvarel 1988",
			"vf25",
			"vf48"
	};
	/**
	 * Positions do not line up with brain: index 0 here is MNI305 and the vf entries are swapped,
	 * so brain[5] is "vf25" while index 5 here is "Renvarel 1967:vf48"; the short names also
	 * differ in case (Hd5 versus HD5), so an index offset or a case-sensitive suffix match between
	 * the lists gives wrong pairs.
	 */
	String[] templateBrain = {
			"MNI305",
			"Renvarel 1967:HD5",
			"Renvarel 1967:HD6",
			"Renvarel 1967:s34d",
			"Renvarel 1967:s39g",
			"Renvarel 1967:vf48",
			"Renvarel 1967:vf25",
			"Renvarel 1988"
	};
	String[] origin = {
			"AC",
			"Mid AC-PC"
	};
	String[] taskClass = {
			"Anti-Saccades",
			"Attention Shift",
			"Auditory Selective Attention",
			"CVC (Consonant-Vowel-Consonant) Speech",
			"Delayed Match to Sample",
			"Finger Tapping",
			"Fluency Induction",
			"Imagined Movement",
			"Memory",
			"Mental Imagery",
			"Motion Derived Shape",
			"Music Comprehension",
			"Music Production",
			"Ocular Pursuit",
			"Oddball/P300",
			"Paired Associate Recall",
			"Phonologic Monitoring",
			"Posner Task",
			"Priming",
			"Rate",
			"Reading",
			"Retinotopy",
			"Reversing Checkerboard",
			"Saccades",
			"Semantic Monitor",
			"Scenario-Based Recall",
			"Somatotopy",
			"Speech Comprehension",
			"Speech Production",
			"Stroop",
			"Tonotopy",
			"Vibrotactile",
			"Visual Selective Attention",
			"Word Generation",
			"Word-Stem Completion"
	};
	String[] context = {
			"Age Effects",
			"Development",
			"Disease Effects",
			"Drug Effects",
			"Gender Effects",
			"Handedness Effects",
			"Interactions of Effects",
			"Intersubject Variability",
			"Learning",
			"Normal Mapping",
			"Plasticity",
			"Recovery of Function",
			"Validation"
	};
	String[] extrinsicVariables = {
			"None",
			"Accuracy",
			"Blood Flow",
			"Blood Volume",
			"CMRO2",
			"CMR-Glu",
			"Dipole Modeling",
			"Mixed",
			"Rate",
			"Reaction Time",
			"Scalp Potentials",
			"Other"
	};
	String[] externalVariable = {
			"Unknown",
			"None",
			"Anxiety Score",
			"Blood Pressure",
			"Depression Score",
			"GSR",
			"Hallucinations",
			"Heart Rate",
			"Serum CO2",
			"Serum Osmolality",
			"Stutters",
			"Syllables",
			"Other"
	};
	String[] snSoftware = {
			"Unknown",
			"AIR",
			"Convex Hull",
			"OSN",
			"Pelezzari",
			"SN",
			"SPM-99",
			"SPM-2000"
	};
	/**
	 * Each label carries its own category prefix, so a choice from this list and one from
	 * snNonAffineType stay distinct strings even side by side.
	 */
	String[] snAffineType = {
			"Affine: 9-Parameter",
			"Affine: 12-Parameter"
	};
	String[] snNonAffineType = {
			"Non Affine: Deformation Field",
			"Non Affine: Multi-Parameter Polynomial",
			"Non Affine: Other"
	};
	String[] fModalitiesFMRI = {
			"BOLD",
			"Diffusion fMRI",
			"fMRI-Other",
			"Mixed fMRI",
			"Perfusion fMRI"
	};
	/**
	 * Each functional-modality list, the fMRI one included, is sorted alphabetically ignoring
	 * case, with its "-Other" entry placed by that sort rather than last: in the SPEC list
	 * "SPEC-Other" sits at index 2, before "Tec-99m".
	 */
	String[] functionalModalitiesPET = {
			"CO-15",
			"FDG",
			"O-15 Water",
			"PET-Other"
	};
	String[] functionalModalitiesSPEC = {
			"HMPAO",
			"I-123",
			"SPEC-Other",
			"Tec-99m"
	};
	String[] functionalModalitiesEEG = {
			"EEG-Other",
			"Intracranial",
			"Scalp"
	};
	String[] anatomicalModalities = {
			"Unknown",
			"None",
			"MRI(aMRI)",
			"PET"
	};
	String[] condition = {
			"External Variables"
	};
	String[] publicationType = {
			"Book Chapter",
			"Original Research Article, Peer Reviewed",
			"Original Research, Unpublished",
			"Published Abstract",
			"Review Article, Peer Reviewed"
	};
	/**
	 * Three-letter names in calendar order, so index plus one is the month number: "Mar" at index
	 * 2 is month 3.
	 */
	String[] months = {
			"Jan",
			"Feb",
			"Mar",
			"Apr",
			"May",
			"Jun",
			"Jul",
			"Aug",
			"Sep",
			"Oct",
			"Nov",
			"Dec"
	};
	/**
	 * Holds 31 strings from 1980 to 2010 inclusive; a year's index is the year minus 1980, so
	 * "1995" is at index 15, and a year after 2010 has no entry.
	 */
	String[] years = {
			"1980",
			"1981",
			"1982",
			"1983",
			"1984",
			"1985",
			"1986",
			"1987",
			"1988",
			"1989",
			"1990",
			"1991",
			"1992",
			"1993",
			"1994",
			"1995",
			"1996",
			"1997",
			"1998",
			"1999",
			"2000",
			"2001",
			"2002",
			"2003",
			"2004",
			"2005",
			"2006",
			"2007",
			"2008",
			"2009",
			"2010"
	};
	/**
	 * The first choice is a single space, a blank-looking option that is still a non-empty string.
	 */
	String[] siteType = {
			" ",
			"Public DB",
			"Private DB",
			"Private FTP",
			"Other"
	};
	String[] experimentalDesign = {
			"Block Design",
			"Event-related",
			"Mixed: Block & ER",
			"Other"
	};

	/**
	 * Shares "Eigen-vector based analysis (PCA/ICA)" and "Other" with univariateAnalysis, so the
	 * same string can come from either list.
	 */
	String[] multiConditionContrast = {
			"ANOVA",
			"Eigen-vector based analysis (PCA/ICA)",
			"Multiple Regression/Correlation",
			"Other"
	};

	String[] statisticalAnalysisPackage = {
			"Unknown",
			"AFNI",
			"FIDL",
			"In-House",
			"Med-X",
			"MIPS or CDA",
			"SPM 95",
			"SPM 96",
			"SPM 98",
			"SPM 99"
	};

	String[] dataReported = {
			"Positives Only",
			"Negatives Only",
			"Positives & Negatives"
	};

	String[] languageSubList = {
			"Orthography",
			"Phonology",
			"Semantic",
			"Speech",
			"Syntactic"
	};
	String[] memorySubList = {
			"Working",
			"Explicit",
			"Implicit"
	};

	String[] univariateAnalysis = {
			"Eigen-vector based analysis (PCA/ICA)",
			"Simple Regression/Correlation",
			"Two conditions comparison (t,z)",
			"Other"
	};

	String[] stimulusSubtype = {
			"Unknown",
			"None",
			"Animals",
			"Checkerboard",
			"False Font",
			"Finger Tapping",
			"Line Drawing",
			"Musical Compositions",
			"Musical Scales",
			"People",
			"Pictures",
			"Random Dots",
			"Single Letters",
			"Single Tones",
			"Vibratory Stimulation",
			"White Noise",
			"Words",
			"Other"
	};

	String[] overtResponseType = {
			"Unknown",
			"None",
			"Button Press",
			"Pursuit",
			"Speech",
			"Other"
	};

	String[] experienceDependentChange ={
			"None",
			"Condition Place Preference",
			"Learning",
			"Order",
			"Priming",
			"Repetition",
			"Training",
			"Other"
	};
	String[] executionSubList = {
			"Speech"
	};
	String[] pharmacologic = {
			"Alcohol",
			"Cocaine",
			"Methamphetamine",
			"Nicotine",
			"Prozac"
	};
	String[] visionSubList = {
			"Color",
			"Motion",
			"Orthography",
			"Shape"
	};
	String[] handed = {
			"Unknown",
			"Right",
			"Left",
			"Ambidextrous",
			"Mixed"
	};
	String[] gender = {
			"Unknown",
			"Males only",
			"Females only",
			"Mixed"
	};
	/**
	 * Java allows the trailing comma after the last element, and it adds no extra null entry;
	 * authors ends the same way.
	 */
	String[] lab = {
			"Heinrich-Heine University",
			"Johns Hopkins University",
			"Karolinska Institute",
			"Massachusetts General Hospital",
			"McGill University",
			"National Institue of Neurological Disorders and Stroke",
			"National Institutes of Health",
			"National Institutes of Mental Health",
			"New York University",
			"Tohoku University",
			"Universitair Ziekenhuis",
			"University of Arizona",
			"University of California",
			"University of Essen",
			"University of Iowa",
			"University of Michigan",
			"University of Pittsburgh",
			"University of Southern California",
			"University of Texas Health Science Center",
			"University of Tokyo",
			"University of Toronto",
			"University of Tuebingen",
			"Washington University",
			"Yale University",
	};
	String[] authors = {
			"Abplanalp B",
			"Akbudak E",
			"Apkarian A V",
			"Balota D A",
			"Beer J",
			"Blakemore C",
			"Bower J M",
			"Brannan S K",
			"Buckner R L",
			"Cohen N J",
			"Conturo T E",
			"Corbetta M",
			"Denton D",
			"Dobmeyer S",
			"Downs J H",
			"Egan G",
			"Feng C",
			"Fiez J A",
			"Fox P T",
			"Gao J",
			"Gelnar P A",
			"George M S",
			"Glass T",
			"Hirsch T B",
			"Hou J",
			"Ingham J",
			"Ingham R",
			"Jerabek P A",
			"Kelley W M",
			"Krauss B R",
			"Lancaster J L",
			"Lee T",
			"Liotti M",
			"Liu H",
			"Liu Y",
			"Madden L",
			"Mahankali S",
			"Mahurin R",
			"Martin C C",
			"Mayberg H",
			"McDermott K B",
			"McGinnis S",
			"Miezin F M",
			"Mintun M",
			"Ojemann J G",
			"Ollinger J M",
			"Palmer E D",
			"Parsons L M",
			"Perfetti C A",
			"Petersen S E",
			"Posner M I",
			"Previc F H",
			"Pu Y",
			"Raichle M E",
			"Rao S L",
			"Robillard R",
			"Roby J",
			"Rosen H J",
			"Shade R",
			"Sheehe P R",
			"Shulman G L",
			"Silva A",
			"Snyder A Z",
			"Spinks J A",
			"Squire L R",
			"Stofer K A",
			"Szeverenyi N M",
			"Tan L H",
			"Tekell J L",
			"Videen T O",
			"Woldorff M G",
			"Xiong J",
			"Zamarripa F",
	};
	String[] city = {
			"Ann Arbor",
			"Baltimore",
			"Bethesda",
			"Boston",
			"Champaign",
			"Dearborn",
			"Dusseldorf",
			"Essen",
			"Gasthuisberg",
			"Iowa City",
			"London",
			"Los Angeles",
			"Montreal",
			"New York",
			"Phoenix",
			"Pittsburgh",
			"San Antonio",
			"San Diego",
			"Saint Louis",
			"Stockholm",
			"Tohoku",
			"Tokyo",
			"Toronto",
			"Tuebingen",
			"West Haven"
	};
	/**
	 * Sorted by title with a leading "The" ignored, so "The Journal of Neuroscience" sits between
	 * the Neuropsychiatry journal and "Journal of Neurosurgery".
	 */
	String[] publication = {
			"Acta Neurologica Scandinavica",
			"American Journal of Psychiatry",
			"Annals of Neurology",
			"Archives of General Psychiatry",
			"Archives of Neurology",
			"Biological Psychiatry",
			"Brain",
			"Brain Research",
			"Brain Topography",
			"British Journal of Psychiatry",
			"Cerebral Cortex",
			"Depression",
			"European Journal of Neuroscience",
			"Experimental Brain Research",
			"Human Brain Mapping",
			"International Journal of Neuropsychiatry ",
			"Journal of Cerebral Blood Flow and Metabolism",
			"Journal of Cognitive Neuroscience",
			"Journal of Neurology",
			"Journal of Neurology, Neurosurgery, and Psychiatry",
			"Journal of Neurophysiology",
			"The Journal of Neuropsychiatry and Clinical Neurosciences",
			"The Journal of Neuroscience",
			"Journal of Neurosurgery",
			"The Journal of Physiology",
			"Journal of the Neurological Sciences",
			"Nature",
			"NeuroImage",
			"Neuropsychiatry, Neuropsychology, and Behavioral Neurology",
			"Neuropsychologia",
			"Neuropsychology",
			"Neuroreport",
			"Neuroscience Letters",
			"Neurosurgery",
			"Proceedings of the National Academy of Sciences",
			"Proceedings of the Royal Society of London - Series B",
			"Psychological Medicine",
			"Psychopharmacology",
			"Science",
			"Somatosensory and Motor Research"
	};
	/**
	 * Unlike the other lists here that hold both, "Other" comes before "Unknown".
	 */
	String[] snOther = {
			"Other",
			"Unknown"
	};
	String[] language = {
			"Unknown",
			"English",
			"French",
			"German",
			"Mixed Group",
			"Spanish",
			"Other"
	};
}
