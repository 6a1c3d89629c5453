package com.syratec.sat;

import com.syratec.inf.interfaces.NamedIdObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.function.Supplier;

/**
 * Annotations read at runtime on getter methods, and on types for Name, to shape the advanced
 * search UI.
 */
public class AdvancedSearch {

    // Помечает поле как игнорируемое
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Ignore
    {
    }

    // Возможность указания ui name
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.TYPE})
    @Inherited
    public @interface Name
    {
        // Ui (user) name
        String value();
    }

    // Показывает что для этого поля должны быть только флаги
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface LongFlags {
        /**
         * Class that supplies the allowed flag values for this field.
         */
        Class<?> value();
    }

    //Показывает, что множество должно вестись по AND
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Merge {
    }

    // Если указано то данные будут браться из заданного списка
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface PredefinedList {
        
        /**
         * Supplier class that provides the id/name list, e.g. WinTimeZonesSupplier or
         * WfmQueueTypeSupplier.
         */
        Class<? extends Supplier<List<NamedIdObject>>> value();
        // default for now will be nullable
        boolean nullable() default true;
    }

}
