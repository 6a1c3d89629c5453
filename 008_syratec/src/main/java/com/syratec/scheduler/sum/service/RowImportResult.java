/*
 * Lists five row outcomes: added to, updated in or deleted from CRM, and added to or deleted from
 * the list.
 */
package com.syratec.scheduler.sum.service;

public enum RowImportResult {
    AddedToCRM, UpdatedCRM, DeletedFromCRM, AddedToList, DeletedFromList
}
