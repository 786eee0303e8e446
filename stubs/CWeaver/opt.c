/* Support code for C woven by the PbO weaver stand-in: prints each ##LOG name and value. */
#include <stdio.h>
#include "opt.h"

void pbo_log_int(const char *name, long value) { printf("##LOG %s = %ld\n", name, value); }

void pbo_log_float(const char *name, double value) { printf("##LOG %s = %g\n", name, value); }

void pbo_log_char(const char *name, char value) { printf("##LOG %s = %c\n", name, value); }

void pbo_log_str(const char *name, const char *value) { printf("##LOG %s = %s\n", name, value); }
