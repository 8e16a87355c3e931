package com.miterex.americana.data.checklists;

import com.miterex.americana.data.GeneralResponse;

/**
 * Reply of add_checklist. Only "response" is read; "message" (the created checklist or error
 * texts) is kept raw so any shape parses.
 */
public class NewCheckList extends GeneralResponse {
}
