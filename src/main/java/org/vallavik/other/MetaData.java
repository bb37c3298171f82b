package org.vallavik.other;

import java.util.ArrayList;

/**
 * One metadata column of the database dump: its index, its header name (the type, e.g.
 * "Behavioral Domain") and its distinct values.
 */
class MetaData
{
  /**
   * Index of this column in each row of the dump.
   */
  int column;
  String type;
  ArrayList<String> values;
}
