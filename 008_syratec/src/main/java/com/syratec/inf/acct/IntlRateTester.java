/*
 * Loads up to 2000 test entries from a whitespace-separated list file, then, when run, asks an
 * IntlRateFinder for a bill rate for each entry. Each result is written as one tab-separated line
 * to a file named after the list with ".out" appended, and also to stderr. The constructors call
 * readList, so the arrays that run walks are filled before the tester is handed to a thread.
 */
package com.syratec.inf.acct;

import com.syratec.inf.acct.interfaces.CallBillRate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class IntlRateTester implements Runnable
{
    String listName = "Intl_List_";
    String numbers[] = null;
    String numbers2[] = null;
    int dialplans[] = null;
    int calltypes[] = null;
    IntlRateFinder finder = null;
    
    final long partitionId;

    public IntlRateTester( IntlRateFinder finder, long partitionId, int listCount )
    {
        this.finder = finder;
        // The default name gets the count appended, so a listCount of 3 reads the file
        // "Intl_List_3".
        listName += listCount;
        this.partitionId = partitionId;
        
        readList();
    }
    
    public IntlRateTester( IntlRateFinder finder, long partitionId, String listName )
    {
        this.finder = finder;
        this.listName = listName;
        this.partitionId = partitionId;
        
        readList();
    }

    public void readList()
    {
        try
        {
            BufferedReader br = new BufferedReader(new FileReader("/five9inf/" + listName ));
            String line="";
            
            numbers = new String[2000];
            numbers2 = new String[2000];
            dialplans = new int[2000];
            calltypes = new int[2000];

            int i = 0;
            while (( line = br.readLine()) != null )
            {
                StringTokenizer tokenizer = new StringTokenizer(line);

                try {
                    // A field is read only when more tokens follow it, so the last token on a line
                    // is never used. For example, the four tokens "A B 3 X" give number A, number2
                    // B, dial plan 3 and the default call type 1, while a single-token line leaves
                    // number empty.
                    int cnt = tokenizer.countTokens();

                    String number = "";
                    String number2 = "";
                    String dp = "";
                    String ct = "";

                    if( cnt > 1 )
                        number = tokenizer.nextToken();
                    if( cnt > 2)
                        number2 = tokenizer.nextToken();
                    // The literal text "null" passes a real null as the second number to the
                    // finder.
                    if( number2.equals("null") )
                        number2 = null;
                    if( cnt > 3)
                        dp = tokenizer.nextToken();
                    else
                        dp = "1";
                    
                    if( cnt > 4)
                        ct = tokenizer.nextToken();
                    else
                        ct = "1";

                    // Reading stops at the 2000th kept entry, since the arrays are fixed at that
                    // size.
                    if( i < 2000 )
                    {
                        // Lines without a first number are skipped without using up an array slot.
                        if (number.length() == 0)
                            continue;

                        numbers[i] = number;
                        numbers2[i] = number2;
                        dialplans[i] = Integer.parseInt(dp);
                        calltypes[i] = Integer.parseInt(ct);

                        i++;
                    }
                    else
                    {
                        break;
                    }
                }
                catch (Exception ex){}
            }
            
            br.close();
        }
        catch( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        try {
            BufferedWriter fw = new BufferedWriter(new FileWriter("/five9inf/" + listName + ".out"));

            // The loop covers all 2000 slots, and unfilled slots are left null and skipped.
            for( int i = 0; i < numbers.length; ++i )
            {
                if( numbers[i] != null )
                {
                    CallBillRate cbr = finder.getBillRateForNumber(numbers[i], numbers2[i], new Long(dialplans[i]), calltypes[i], partitionId );
                    String msg = "N1=" + numbers[i] + "\tN2=" + numbers2[i] + "\tdialPlan=" + dialplans[i] + "\tcallType=" + calltypes[i]+"\trate= " + cbr;
                    fw.write(msg + "\n");
                    System.err.println( msg );
                }
            }
            fw.close();
        }
        catch (Exception e)
        {
            System.err.println("exception: " + e.getMessage());
        }
    }
}
