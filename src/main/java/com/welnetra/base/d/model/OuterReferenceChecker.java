/*
 * Checks that a listener added to a weak store is held by a field of its enclosing instance,
 * because the store's WeakReference alone would let the listener be collected. It reads the
 * listener's this$ fields, which are the references inner and anonymous classes keep to their
 * enclosing object. It then searches the fields of that object's class and superclasses for the
 * listener, stored directly, inside an Object[] or inside an Iterable. A listener with no this$
 * field passes without a check.
 */
package com.welnetra.base.d.model;

import com.welnetra.base.Asserts;

import java.lang.reflect.Field;
import java.util.ArrayList;

class OuterReferenceChecker{
    public static void assertReferencedByOuter(Object listener){
        ArrayList<Object> outerInstances=new ArrayList<>();

        for(Field f:listener.getClass().getDeclaredFields()){
            if(f.getName().startsWith("this$")){
                f.setAccessible(true);
                try{
                    outerInstances.add(f.get(listener));
                }catch(Exception e){
                }
            }
        }

        // Any exception while reading fields leaves fieldFound false, so the search ends in the
        // failure report.
        for(Object outer:outerInstances){
            try{
                boolean fieldFound=false;
                fieldsLoop:
                for(Class<?> outerClass=outer.getClass();outerClass!=null;outerClass=outerClass.getSuperclass()){
                    for(Field outerField:outerClass.getDeclaredFields()){
                        outerField.setAccessible(true);
                        Object value=outerField.get(outer);
                        // Matching is by identity, unlike the equals-based checks in the stores.
                        if(listener==value){
                            fieldFound=true;
                            break fieldsLoop;
                        }else if(value instanceof Object[]){
                            for(Object o: (Object[])value){
                                if(listener==o){
                                    fieldFound=true;
                                    break fieldsLoop;
                                }
                            }
                        }else if(value instanceof Iterable<?>){
                            for(Object o:(Iterable<?>)value){
                                if(listener==o){
                                    fieldFound=true;
                                    break fieldsLoop;
                                }
                            }
                        }
                    }
                }
                if(fieldFound){
                    return;
                }
            }catch(Exception e){
            }

            Asserts.checkArgumentWithMessage(false,"AddWeak: Your inner-class listener must be referenced by outer-class.");
        }
    }
}
