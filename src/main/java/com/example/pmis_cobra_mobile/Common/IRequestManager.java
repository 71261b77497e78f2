/*
 * Callback by which RequestManager delivers each reply or error as text.
 */
package com.example.pmis_cobra_mobile.Common;

public interface IRequestManager {
  void onResponse(String response);
}
