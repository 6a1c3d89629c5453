/*
 * Names the categories of row-level problem that an ImportTrouble can carry.
 */
package com.syratec.scheduler.sum.service;

public enum ImportTroubleKind {
    ParseError, DuplicateKey, AllKeyFieldsAreEmpty, NoMatchesInContacts, OneMatchInContacts, MultipleMatchesInContacts,
    InternalImportError
}
